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
		return read(tokenId);
	}

	@Override
	public AccessToken readByAuthenticationId(String authenticationId) {
		AccessToken at = (AccessToken) currentSession().createCriteria(AccessToken.class).add(Restrictions.eq("authenticationId", authenticationId)).uniqueResult();
		return at;
	}

	@Override
	public AccessToken readByRefreshTokenId(String refreshTokenId) {
		AccessToken at = (AccessToken) currentSession().createCriteria(AccessToken.class).add(Restrictions.eq("refreshToken", refreshTokenId)).uniqueResult();
		return at;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByUserNameAndClientId(String userName, String clientId) {
		List<AccessToken> lst = (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("userName", userName))
				.add(Restrictions.eq("clientId", clientId))
				.list();
		return lst;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByUserName(String userName) {
		List<AccessToken> lst = (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("userName", userName))
				.list();
		return lst;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<AccessToken> findByClientId(String clientId) {
		List<AccessToken> lst = (List<AccessToken>) currentSession().createCriteria(AccessToken.class)
				.add(Restrictions.eq("clientId", clientId))
				.list();
		return lst;
	}
	
	@Override
	public Blob createBlob(byte[] bytes) {
		return currentSession().getLobHelper().createBlob(bytes);
	}

}
