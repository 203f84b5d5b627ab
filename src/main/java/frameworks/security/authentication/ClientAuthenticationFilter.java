/*
 * Client-credentials token endpoint filter that also accepts an optional "dag" request parameter.
 * It stores the raw value in the HTTP session, lets the parent filter authenticate the client, and
 * then, when a dag was sent, wraps the result in an OntrackAuthenticationToken carrying the parsed
 * dag id. That token is put into the security context and is also returned.
 */
package frameworks.security.authentication;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.client.ClientCredentialsTokenEndpointFilter;

public class ClientAuthenticationFilter extends ClientCredentialsTokenEndpointFilter {

	public Authentication attemptAuthentication(HttpServletRequest request,
			HttpServletResponse response) throws AuthenticationException,
			IOException, ServletException {

		// Keep the requested dag in the session as well
		String dag = request.getParameter("dag");
		// This runs before authentication and before any validation, so a value that later fails
		// to parse, or a null when no dag is sent, is still written to the session; getSession
		// also creates a session if none exists.
		request.getSession().setAttribute("dag", dag);
		System.out.println("ClientAuthenticationFilter: " + dag);

		Authentication auth = super.attemptAuthentication(request, response);

		Object principal = auth.getPrincipal();
		// Without a dag parameter, the parent's authentication result is returned unchanged.
		if (dag != null) {
			
			OntrackAuthenticationToken newAuth = new OntrackAuthenticationToken(
					auth.getPrincipal(), auth.getCredentials(), auth.getAuthorities());
			
			try {
				newAuth.setDagId(Long.parseLong(dag));
			} catch (NumberFormatException e) {
				// A non-numeric dag such as "abc" fails authentication, but the raw value is
				// already in the session.
				throw new BadCredentialsException("Invalid dag: " + dag);
			}
			System.out.println("Security Context: "
					+ SecurityContextHolder.getContext());
			SecurityContextHolder.getContext().setAuthentication(newAuth);
			// returned too, since the filter's success handling puts the result into the context
			auth = newAuth;
		}

		System.out.println("WUBPRINCIPLE: " + principal);
		System.out.println("WUBDETAIS: " + auth.getDetails());

		return auth;
	}

}
