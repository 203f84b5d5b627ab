/*
 * Answers each request that Spring Security denies for lack of access with a bare HTTP 403 status.
 */
package frameworks.spring.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

public class AccessDeniedStatusHandlerImpl implements AccessDeniedHandler {

    /**
     * The request and the exception are not read, so every denial gets the same 403 whatever its
     * cause.
     */
    @Override
    public void handle(HttpServletRequest request,
            HttpServletResponse response,
            AccessDeniedException accessDeniedException)
        throws IOException, ServletException
    {
        // Only the status is set; no error page is rendered here.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
    }
}
