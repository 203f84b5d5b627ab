/*
 * Implements the access-token lookups with Hibernate criteria queries on the current session,
 * inheriting read and the session from HibernateDataAccess. Single lookups use uniqueResult, so
 * they return null when nothing matches and throw when several rows match. The find methods return
 * a list, which is empty when nothing matches.
 */
package frameworks.security.oauth2.app;

import frameworks.access.HibernateDataAccess;
import frameworks.security.oauth2.data.AccessToken;

import java.sql.Blob;
import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Restrictions;

public class AccessTokenAccessHibernateImpl extends HibernateDataAccess<AccessToken, String> implements AccessTokenAccess {

	@Override
	public AccessToken readByTokenId(String tokenId) {
		// Delegates to the inherited keyed read, since the token id is the String key of this
		// access type.
		return read(tokenId);
	}

	@Override
	public AccessToken readByAuthenticationId(String authenticationId) {
		return (AccessToken) currentSession().createCriteria(AccessToken.class).add(Restrictions.eq("authenticationId", authenticationId)).uniqueResult();
	}

	@Override
	public AccessToken readByRefreshTokenId(String refreshTokenId) {
		// Matches the refreshToken property against the given id.
		return (AccessToken) currentSession().createCriteria(AccessToken.class).add(Restrictions.eq("refreshToken", refreshTokenId)).uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByUserNameAndClientId(String userName, String clientId) {
		return (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("userName", userName))
				.add(Restrictions.eq("clientId", clientId))
				.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByUserName(String userName) {
		return (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("userName", userName))
				.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByClientId(String clientId) {
		return (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("clientId", clientId))
				.list();
	}
	
	@Override
	public Blob createBlob(byte[] bytes) {
		// Uses the current session's LobHelper, so a session must be bound when this is called.
		return currentSession().getLobHelper().createBlob(bytes);
	}

}
