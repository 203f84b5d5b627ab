/*
 * Looks up the request's host name in a configured map and, on a match, binds that tenant code to
 * TenantContextHolder before running the filter chain; both the tenant and DAG holders are cleared
 * afterwards.
 */
package frameworks.web.security;

import frameworks.core.dag.DagContextHolder;
import frameworks.security.authentication.TenantContext;
import frameworks.security.authentication.TenantContextHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class TenantContextFilter extends OncePerRequestFilter {

    private Map<String, String> tenantResolverMap = Collections.emptyMap();

    @Override
    protected void doFilterInternal(HttpServletRequest request,
            HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        String serverName = request.getServerName();
        // The host is lower-cased before the lookup, so map keys must be lower case: host "ABC"
        // finds key "abc" but never key "ABC".
        String tenantCd = tenantResolverMap.get(serverName.toLowerCase());
        if (tenantCd != null) {
            TenantContextHolder.setContext(new TenantContext(tenantCd));
        }

        try {

            filterChain.doFilter(request, response);

        }
        finally {
            // Runs whether the chain returns or throws, and clears the holder even when no tenant
            // was set here.
            TenantContextHolder.clearContext();
            DagContextHolder.clearContext();
        }

    }

    public void setTenantResolverMap(Map<String, String> tenantResolverMap) {
        this.tenantResolverMap = tenantResolverMap;
    }

}
