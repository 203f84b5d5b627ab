/*
 * Gives access to the user authenticated for the current request, returning null when there is
 * none.
 */
package frameworks.security.authentication;

import frameworks.security.core.ONTrackUserDetails;

public interface AuthenticationAccess {
	/***
	 * 
	 * @return user null if not authenticated
	 */
	public ONTrackUserDetails getUser();

	/***
	 * 
	 * @return null if not authenticated
	 */
	public Long getUserId();
}
