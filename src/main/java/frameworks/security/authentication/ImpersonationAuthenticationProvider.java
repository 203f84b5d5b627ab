/*
 * DaoAuthenticationProvider variant that accepts usernames of the form "user[target]": the part
 * before the brackets must pass the normal cache lookup, password and status checks, and the
 * bracketed user is then loaded as the effective principal. The permission to impersonate is
 * checked in two steps, first an IMPERSONATION authority on the authenticating user and then a
 * named Hibernate query. The returned authentication can also carry a dagId taken from an
 * OntrackAuthenticationToken already held in the security context.
 */
package frameworks.security.authentication;

import frameworks.security.core.ONTrackUserDetails;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.SessionFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserCache;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.util.Assert;

/***
 * 
 * Authentication as in Spring DaoAuthenticationProvider with additional logic to support user impersonation via the syntax - username[effectiveUsername]
 * 
 * Impersonation permissions are checked against the database.
 * 
 */
public class ImpersonationAuthenticationProvider extends DaoAuthenticationProvider {
	private SessionFactory sessionFactory;
	/**
	 * The first group is greedy, so "a[b][c]" splits into "a[b]" and "c"; a name without a
	 * trailing bracketed part such as "alice" does not match.
	 */
	protected final static Pattern IMPERSONATION_USERNAME = Pattern.compile("^(.+)\\[(.+)\\]$");
	/**
	 * The authority is matched by equality through contains, so the user's authority list must
	 * hold an equal IMPERSONATION authority.
	 */
	protected final static GrantedAuthority	IMPERSONATION_AUTHORITY	= new SimpleGrantedAuthority("IMPERSONATION");

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {

		System.out.println("WUBDUB1");
		Assert.isInstanceOf(UsernamePasswordAuthenticationToken.class, authentication,
				messages.getMessage("AbstractUserDetailsAuthenticationProvider.onlySupports", "Only UsernamePasswordAuthenticationToken is supported"));

		System.out.println("WUBDUB2: " + authentication);
		System.out.println("WUBDUB3: " + SecurityContextHolder.getContext().getAuthentication());

		UserCache userCache = getUserCache();
		UserDetailsChecker preAuthenticationChecks = getPreAuthenticationChecks();
		UserDetailsChecker postAuthenticationChecks = getPostAuthenticationChecks();

		String authUsername = null;
		String effectiveUsername = null;
		boolean isImpersonating = false;

		// Determine username
		String username = (authentication.getPrincipal() == null) ? "NONE_PROVIDED" : authentication.getName();

		Matcher m = IMPERSONATION_USERNAME.matcher(username);
		// For "admin[bob]", admin is the user whose credentials and cache entry are used, and bob
		// becomes the effective user.
		if (m.matches()) {
			// extract out authenticating and effective username
			authUsername = m.group(1);
			effectiveUsername = m.group(2);
			isImpersonating = true;
		} else {
			authUsername = username;
		}

		boolean cacheWasUsed = true;
		// Only the authenticating user is looked up in the cache and stored there; the effective
		// user is always loaded fresh.
		UserDetails authUser = userCache.getUserFromCache(authUsername);

		if (authUser == null) {
			cacheWasUsed = false;

			try {
				authUser = retrieveUser(authUsername, (UsernamePasswordAuthenticationToken) authentication);
			} catch (UsernameNotFoundException notFound) {
				logger.debug("User '" + authUsername + "' not found");

				if (hideUserNotFoundExceptions) {
					throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
				} else {
					throw notFound;
				}
			}

			Assert.notNull(authUser, "retrieveUser returned null - a violation of the interface contract");
		}

		try {
			preAuthenticationChecks.check(authUser);
			additionalAuthenticationChecks(authUser, (UsernamePasswordAuthenticationToken) authentication);
		} catch (AuthenticationException exception) {
			// If a cached user fails the checks, the user is reloaded once and checked again, so a
			// stale cached password or status gets one retry; a second failure propagates.
			if (cacheWasUsed) {
				// There was a problem, so try again after checking
				// we're using latest data (i.e. not from the cache)
				cacheWasUsed = false;
				authUser = retrieveUser(authUsername, (UsernamePasswordAuthenticationToken) authentication);
				preAuthenticationChecks.check(authUser);
				additionalAuthenticationChecks(authUser, (UsernamePasswordAuthenticationToken) authentication);
			} else {
				throw exception;
			}
		}

		// Ensure user is enabled, unlocked and what else is needed by the postAuthenticationChecks object.
		postAuthenticationChecks.check(authUser);

		UserDetails effectiveUser = authUser;

		if (isImpersonating) {
			// The effective user is loaded after all checks on the authenticating user and gets no
			// password or status checks of its own; a missing effective user surfaces as the
			// exception thrown by the user details service.
			if (isImpersonable(authUser, effectiveUsername)) {
				// Locate effective user
				effectiveUser = getUserDetailsService().loadUserByUsername(effectiveUsername);
			} else {
				throw new BadCredentialsException("Impersonation failed - " + authUsername + "[" + effectiveUsername + "]");
			}
		}

		if (!cacheWasUsed) {
			userCache.putUserInCache(authUser);
		}

		Object principalToReturn = effectiveUser;

		// With a string principal, the instanceof test below fails, so no dagId is attached.
		if (isForcePrincipalAsString()) {
			principalToReturn = effectiveUser.getUsername();
		}

		// Carry the dagId of the current authentication over to a copy of the effective user, which
		// may be the cached instance

		System.out.println("WUBWUB5: " + principalToReturn);
		if (principalToReturn instanceof ONTrackUserDetails) {
			System.out.println("WUBWUB1");
			Authentication auth = SecurityContextHolder.getContext()
					.getAuthentication();

			// The dagId comes from whatever authentication the security context holds at the time
			// of this call, not from the incoming authentication object.
			if (auth != null && auth instanceof OntrackAuthenticationToken) {
				effectiveUser = new ONTrackUserDetails((ONTrackUserDetails) effectiveUser,
						((OntrackAuthenticationToken) auth).getDagId());
				principalToReturn = effectiveUser;
			}
		}

		// The result carries the effective user's authorities, so an impersonator acts with the
		// target's roles, not with IMPERSONATION.
		return createSuccessAuthentication(principalToReturn, authentication, effectiveUser);
	}

	/***
	 * Queried every time the user is authenticated with an impersonation username
	 * @param authUser Used to determine capability
	 * @param effectiveUsername Impose impersonation unto this user
	 */
	protected boolean isImpersonable(UserDetails authUser, String effectiveUsername) {
		// Check authUser has impersonation role
		if (!authUser.getAuthorities().contains(IMPERSONATION_AUTHORITY)) {
			return false;
		}

		// Check effective username and authenticating username are valid for impersonation
		String authUsername = authUser.getUsername();
		// The named query must return at most one row holding the two usernames in this order;
		// more than one row makes uniqueResult throw instead of returning.
		Object[] impersonationCheck = (Object[]) sessionFactory.getCurrentSession().getNamedQuery("security.core.userImpersonate")
				.setParameter("authUsername", authUsername).setParameter("effectiveUsername", effectiveUsername).uniqueResult();

		// No row, or a row whose names differ from both inputs, means impersonation is refused.
		if (impersonationCheck != null && Objects.equals(authUsername, impersonationCheck[0]) && Objects.equals(effectiveUsername, impersonationCheck[1])) {
			return true;
		} else {
			return false;
		}
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
}
