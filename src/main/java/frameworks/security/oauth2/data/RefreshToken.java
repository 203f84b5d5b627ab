/*
 * Persistent refresh token holding a string token id and two Blob payloads, the token and its
 * authentication. Equality and hash code depend on the token id alone, and getId returns it as the
 * entity key.
 */
package frameworks.security.oauth2.data;

import frameworks.data.AbstractData;

import java.sql.Blob;
import java.util.Objects;

public class RefreshToken extends AbstractData<String> {
	private static final long serialVersionUID = 1L;
	
	private String tokenId;
	
	private Blob token;
	
	private Blob authentication;
	
	public RefreshToken() {}
	public RefreshToken(String id) {
		this.tokenId = id;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares through getTokenId so subclasses overriding it are honored; two tokens with
		// null ids are equal.
		return this == obj || (obj instanceof RefreshToken && Objects.equals(getTokenId(), ((RefreshToken)obj).getTokenId()));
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

	public void setTokenId(String id) {
		this.tokenId = id;
	}

	public Blob getToken() {
		return token;
	}

	public void setToken(Blob token) {
		this.token = token;
	}

	public Blob getAuthentication() {
		return authentication;
	}

	public void setAuthentication(Blob authentication) {
		this.authentication = authentication;
	}

}
