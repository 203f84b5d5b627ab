/*
 * UsernamePasswordAuthenticationToken that also carries an optional dagId. The two-argument
 * constructor leaves the token unauthenticated, while the three-argument constructor marks it
 * authenticated. The dagId is null until it is set, and readers such as the impersonation provider
 * treat null as no dag.
 */
package frameworks.security.authentication;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * Provides a mechanism to add extra authentication information to the authentication object.
 * 
 * 
 */
public class OntrackAuthenticationToken extends UsernamePasswordAuthenticationToken {

	private Long dagId;

	public OntrackAuthenticationToken(Object principal, Object credentials) {
		super(principal, credentials);
	}

	public OntrackAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities) {
		super(principal, credentials, authorities);
	}

	public Long getDagId() {
		return dagId;
	}

	public void setDagId(Long dagId) {
		this.dagId = dagId;
	}

}
