/*
 * Stores access and refresh tokens through the Hibernate access classes, then reads them back by
 * each key they are indexed on. Writes run in one transaction and reads in a second, and blobs are
 * created through access.createBlob.
 */
package frameworks.security.oauth2;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import frameworks.TestDb;
import frameworks.security.oauth2.app.AccessTokenAccessHibernateImpl;
import frameworks.security.oauth2.app.RefreshTokenAccessHibernateImpl;
import frameworks.security.oauth2.data.AccessToken;
import frameworks.security.oauth2.data.RefreshToken;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import org.hibernate.SessionFactory;
import org.junit.Test;

public class TokenAccessTest {

  /**
   * Every key is derived from the id: "auth-t1" and "refresh-t1" for id "t1". The token blob holds
   * the id's bytes and the authentication blob holds the single byte 9.
   */
  private static AccessToken token(AccessTokenAccessHibernateImpl access, String id, String user, String client) {
    AccessToken token = new AccessToken();
    token.setTokenId(id);
    token.setToken(access.createBlob(id.getBytes()));
    token.setAuthenticationId("auth-" + id);
    token.setUserName(user);
    token.setClientId(client);
    token.setAuthentication(access.createBlob(new byte[] { 9 }));
    token.setRefreshToken("refresh-" + id);
    return access.write(token);
  }

  private static byte[] bytes(Blob blob) {
    try {
      // JDBC blob positions start at 1, and the length cast to int assumes the blob fits in an
      // array.
      return blob.getBytes(1, (int) blob.length());
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void tokensAreStoredAndFoundByEachKey() {
    SessionFactory sf = TestDb.build("tokens");
    AccessTokenAccessHibernateImpl access = new AccessTokenAccessHibernateImpl();
    access.setSessionFactory(sf);
    RefreshTokenAccessHibernateImpl refresh = new RefreshTokenAccessHibernateImpl();
    refresh.setSessionFactory(sf);
    // Three tokens: alice on web, alice on mobile and bob on web, plus one refresh token for t1.
    inTx(sf, () -> {
      token(access, "t1", "alice", "web");
      token(access, "t2", "alice", "mobile");
      token(access, "t3", "bob", "web");
      RefreshToken r = new RefreshToken("refresh-t1");
      r.setToken(access.createBlob(new byte[] { 1, 2 }));
      return refresh.write(r);
    });
    inTx(sf, () -> {
      assertArrayEquals("t1".getBytes(), bytes(access.readByTokenId("t1").getToken()));
      assertArrayEquals(new byte[] { 9 }, bytes(access.readByAuthenticationId("auth-t2").getAuthentication()));
      assertEquals("t3", access.readByRefreshTokenId("refresh-t3").getTokenId());
      // An unknown key yields null rather than an exception.
      assertNull(access.readByAuthenticationId("auth-none"));
      // Only t1 belongs to alice on web, so exactly one token is returned.
      assertEquals(Arrays.asList(access.read("t1")), access.findByUserNameAndClientId("alice", "web"));
      // alice owns t1 and t2, and web is the client of t1 and t3, so each query finds two.
      assertEquals(2, access.findByUserName("alice").size());
      assertEquals(2, access.findByClientId("web").size());
      assertArrayEquals(new byte[] { 1, 2 }, bytes(refresh.read("refresh-t1").getToken()));
      return null;
    });
    sf.close();
  }
}
