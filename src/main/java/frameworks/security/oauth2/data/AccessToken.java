/*
 * A stored OAuth2 access token record: the token and its authentication are held as SQL Blobs next
 * to plain string columns for the authentication id, user name, client id and the linked refresh
 * token id.
 */
package frameworks.security.oauth2.data;

import frameworks.data.AbstractData;

import java.sql.Blob;
import java.util.Objects;

/**
 * Identity, equality and hash all rest on tokenId; none of the other columns take part.
 */
public class AccessToken extends AbstractData<String> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary key as returned by getId; two tokens whose ids are both null compare equal.
	 */
	private String tokenId;
	
	private Blob token;
	
	private String authenticationId;
	
	private String userName;
	
	private String clientId;
	
	private Blob authentication;
	
	/**
	 * Id of the refresh token that goes with this access token.
	 */
	private String refreshToken;
	
	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof AccessToken && Objects.equals(getTokenId(), ((AccessToken)obj).getTokenId()));
	}

	@Override
	public int hashCode() {
		return Objects.hash(getTokenId());
	}

	@Override
	public String getId() {
		return getTokenId();
	}

	public String getTokenId() {
		return tokenId;
	}

	/**
	 * The parameter is named id but sets tokenId, which also changes equals and hashCode, so it
	 * must not change while the object sits in a hash-based collection.
	 */
	public void setTokenId(String id) {
		this.tokenId = id;
	}

	public Blob getToken() {
		return token;
	}

	public void setToken(Blob token) {
		this.token = token;
	}

	public String getAuthenticationId() {
		return authenticationId;
	}

	public void setAuthenticationId(String authenticationId) {
		this.authenticationId = authenticationId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Blob getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Blob authentication) {
		this.authentication = authentication;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

}
