/*
 * Encodes passwords by encrypting their UTF-8 bytes with a password-based cipher and
 * Base64-encoding the result, so the same input always yields the same string. The four properties
 * are set first; afterPropertiesSet validates them and builds one key and the ciphers, and encode
 * and matches rely on those ciphers existing. matches re-encodes the raw password and compares
 * strings, which works only because encryption here is deterministic for a fixed key, salt and
 * iteration count.
 */
package frameworks.security.crypto;

import java.security.GeneralSecurityException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.crypto.codec.Utf8;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.Base64Utils;

public class PBEPasswordEncoder implements PasswordEncoder, InitializingBean {
	private String cryptoType;
	private String cryptoPassword;
	private String cryptoSalt;
	private int cryptoIterationCount;
	
	private Cipher encryptCipher;
	private Cipher decryptCipher;
	
	
	@Override
	public void afterPropertiesSet() throws Exception {
		if (cryptoType == null || cryptoType.length() == 0)
			throw new IllegalArgumentException("cryptType is empty");
		if (cryptoPassword == null || cryptoPassword.length() == 0)
			throw new IllegalArgumentException("cryptoPassword is empty");
		// The salt must be exactly 8 characters; the same salt bytes feed both the key spec and
		// the parameter spec below.
		if (cryptoSalt == null || cryptoSalt.length() != 8)
			throw new IllegalArgumentException("cryptoSalt must be exactly 8 bytes long");
		
		PBEKeySpec keySpec = new PBEKeySpec(cryptoPassword.toCharArray(), cryptoSalt.getBytes(), cryptoIterationCount);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cryptoType);
        SecretKey secretKey = keyFactory.generateSecret(keySpec);

        PBEParameterSpec paramSpec = new PBEParameterSpec(cryptoSalt.getBytes(), cryptoIterationCount);
        encryptCipher = Cipher.getInstance(cryptoType);
        decryptCipher = Cipher.getInstance(cryptoType);
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
	}
	

	@Override
	public String encode(CharSequence rawPassword) {
		if (rawPassword == null)
			return null;
		
		byte[] bytes = Utf8.encode(rawPassword);
		try {
			// A Cipher is not safe for concurrent use, so calls on the one shared encrypt cipher
			// are serialized; doFinal leaves it ready for the next call.
			synchronized (encryptCipher) {
				bytes = encryptCipher.doFinal(bytes);
			}
		} catch (GeneralSecurityException e) {
			// Cipher failures become unchecked because PasswordEncoder.encode declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
		return Base64Utils.encodeToString(bytes);
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword) {
		// Objects.equals counts two nulls as equal: a null raw password encodes to null, so it
		// matches a null stored value.
		return Objects.equals(encodedPassword, encode(rawPassword));
	}

	public void setCryptoType(String cryptoType) {
		this.cryptoType = cryptoType;
	}

	public void setCryptoPassword(String cryptoPassword) {
		this.cryptoPassword = cryptoPassword;
	}

	public void setCryptoSalt(String cryptoSalt) {
		this.cryptoSalt = cryptoSalt;
	}

	public void setCryptoIterationCount(int cryptoIterationCount) {
		this.cryptoIterationCount = cryptoIterationCount;
	}
}
