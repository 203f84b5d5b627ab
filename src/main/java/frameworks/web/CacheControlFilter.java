/*
 * Adds a fixed, configured set of response headers to each request before passing it down the
 * filter chain. The map comes from the setter and defaults to empty, which adds no headers.
 */
package frameworks.web;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

public class CacheControlFilter extends OncePerRequestFilter {

    private Map<String, String> cacheControlMap = Collections.emptyMap();

    @Override
    protected void doFilterInternal(HttpServletRequest request,
            HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {

        try {
            // Headers are added before the chain runs, while the response can still take them;
            // addHeader appends, so headers of the same name already present stay.
            for (Map.Entry<String, String> cc : cacheControlMap.entrySet()) {
                response.addHeader(cc.getKey(), cc.getValue());
            }

            filterChain.doFilter(request, response);

        } catch (Throwable e) {
            throw e;
        }
    }

    public void setCacheControlMap(Map<String, String> cacheControlMap) {
        this.cacheControlMap = cacheControlMap;
    }

}
