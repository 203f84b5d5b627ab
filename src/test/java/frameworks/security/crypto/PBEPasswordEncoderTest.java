/*
 * Tests PBEPasswordEncoder with PBEWithMD5AndDES: encoding is repeatable, its output is Base64 and
 * matches only the right password, and a salt of the wrong length is refused. encoder() sets every
 * property and then calls afterPropertiesSet.
 */
package frameworks.security.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Test;

public class PBEPasswordEncoderTest {

  private static PBEPasswordEncoder encoder(String salt) throws Exception {
    PBEPasswordEncoder encoder = new PBEPasswordEncoder();
    encoder.setCryptoType("PBEWithMD5AndDES");
    encoder.setCryptoPassword("s3cret");
    encoder.setCryptoSalt(salt);
    encoder.setCryptoIterationCount(20);
    encoder.afterPropertiesSet();
    return encoder;
  }

  @Test
  public void encodesToStableBase64CiphertextAndMatches() throws Exception {
    PBEPasswordEncoder encoder = encoder("12345678");
    String encoded = encoder.encode("alice-pw");
    // The salt is fixed in configuration, so the same input always gives the same ciphertext.
    assertEquals(encoded, encoder.encode("alice-pw"));
    assertNotEquals("alice-pw", encoded);
    // DES works on 8-byte blocks, so the decoded ciphertext length is a multiple of 8.
    assertEquals(0, Base64.getDecoder().decode(encoded).length % 8);
    assertTrue(encoder.matches("alice-pw", encoded));
    assertFalse(encoder.matches("bob-pw", encoded));
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesASaltThatIsNotEightLong() throws Exception {
    // A seven-character salt must be rejected while the encoder is being configured.
    encoder("1234567");
  }
}
