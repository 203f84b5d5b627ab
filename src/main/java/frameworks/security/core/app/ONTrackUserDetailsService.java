/*
 * Extends Spring's user lookup with a check of whether a named user belongs to a given DAG.
 */
package frameworks.security.core.app;

import org.springframework.security.core.userdetails.UserDetailsService;

public interface ONTrackUserDetailsService extends UserDetailsService {
	/**
	 * Checks if the user is associated with the given DAG
	 * @param username - user name
	 * @param dagId - DAG id
	 */
	boolean readUserHasDag(String username, Long dagId);

}
