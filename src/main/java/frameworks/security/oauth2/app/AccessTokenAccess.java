/*
 * Data access contract for stored OAuth2 access tokens keyed by token id, with lookups by
 * authentication id, refresh token, user or client, plus creation of Blob values for token
 * storage.
 */
package frameworks.security.oauth2.app;

import frameworks.access.DataAccess;
import frameworks.security.oauth2.data.AccessToken;

import java.sql.Blob;
import java.util.Collection;

public interface AccessTokenAccess extends DataAccess<AccessToken, String> {
	AccessToken readByTokenId(String tokenId);
	AccessToken readByAuthenticationId(String authId);
	AccessToken readByRefreshTokenId(String refreshToken);
	Collection<AccessToken> findByUserNameAndClientId(String userName, String clientId);
	Collection<AccessToken> findByUserName(String userName);
	Collection<AccessToken> findByClientId(String clientId);
	
	Blob createBlob(byte[] bytes);
}
