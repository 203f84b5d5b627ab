/*
 * A thin subclass of Spring's CorsFilter: all request handling comes from the parent, driven by
 * the CorsConfigurationSource passed in, and the class only adds a shared list of header names.
 */
package frameworks.spring.web;

import org.springframework.http.HttpHeaders;
import org.springframework.web.cors.CorsConfigurationSource;

/**
 * Sets the CORS response headers for the configured sources.
 */
public class CorsFilter extends org.springframework.web.filter.CorsFilter {

	/**
	 * Names of the CORS response headers this filter may set.
	 */
	public static final String[] HEADERS = {
			HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN,
			HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS,
			HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS,
			HttpHeaders.ACCESS_CONTROL_ALLOW_HEADERS,
			HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS,
			HttpHeaders.ACCESS_CONTROL_MAX_AGE };

	/**
	 * The source chooses the CORS configuration per request, and the parent applies it.
	 */
	public CorsFilter(CorsConfigurationSource configSource) {
		super(configSource);
	}
}
