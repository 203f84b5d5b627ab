/*
 * Reads the current user from the Spring security context. It returns null when there is no
 * authentication or when the principal is not an ONTrackUserDetails, which covers a plain username
 * string.
 */
package frameworks.security.authentication;

import frameworks.security.core.ONTrackUserDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SpringAuthAccessImpl implements AuthenticationAccess {

	@Override
	public ONTrackUserDetails getUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null)
			return null;
		Object principal = authentication.getPrincipal();

		if (principal != null && principal instanceof ONTrackUserDetails)
			return (ONTrackUserDetails) principal;
		else
			return null;
	}

	@Override
	public Long getUserId() {
		// Each call to getUser reads the security context again, so this method reads it twice.
		return (getUser() == null) ? null : getUser().getUserId();
	}

}
