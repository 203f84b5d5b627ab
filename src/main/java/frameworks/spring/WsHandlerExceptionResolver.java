/*
 * Handles any exception from a Spring MVC handler by logging a detailed request description and
 * answering with a bare HTTP 500. Before resetting the response it copies the CORS headers already
 * set, whose names come from CorsFilter.HEADERS, and puts them back after the reset so the browser
 * can still read the error. A response that is already committed is left alone, and in every case
 * an empty ModelAndView tells Spring that the exception is handled and no view renders.
 */
package frameworks.spring;

import frameworks.spring.web.CorsFilter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class WsHandlerExceptionResolver implements HandlerExceptionResolver {
	private Logger logger = Logger.getLogger(WsHandlerExceptionResolver.class);
	/**
	 * When true, CORS headers survive the reset below; otherwise the 500 carries no headers at
	 * all.
	 */
	private boolean preserveCorsHeaders = true;
	
	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		logger.error(buildErrorLogMessage(request), ex);
		
		// some HTTP headers might be already set on the response (such as CORS Headers)
		Map<String, String> preservedHeaders = new HashMap<>();
		if (preserveCorsHeaders) {
			String value = null;
			for (String header : CorsFilter.HEADERS) {
				if ((value = response.getHeader(header)) != null) {
					preservedHeaders.put(header, value);
				}
			}
		}
		
		// if the response is not yet commited, we will clean it up and send HTTP 500 Internal Error only
		if (!response.isCommitted()) {
			// reset clears the status, the headers and the buffered body, which is why the CORS
			// values were saved first.
			response.reset();
			
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			if (preservedHeaders.size() > 0) {
				for (Map.Entry<String, String> e : preservedHeaders.entrySet()) {
					response.setHeader(e.getKey(), e.getValue());
				}
			}
			
			try {
				// Flushing commits the response so nothing later can change the 500; an
				// IOException here is ignored, since the error was already logged.
				response.flushBuffer();
			} catch (IOException e) {
			}
		}
		
		// we will not render any view after an error
		return new ModelAndView();
	}
	
	/**
	 * Builds the log header: URI and method, remote user, every parameter, every header, and
	 * remote address and host, ending in a label that the logged exception's trace follows.
	 */
	private String buildErrorLogMessage(HttpServletRequest request) {
		StringBuilder buff = new StringBuilder("ERROR\n");
		if (request != null) {
			buff.append("* REQUEST URI: ").append(request.getRequestURI()).append(", METHOD: ").append(request.getMethod()).append("\n");
		}
		if (request != null) {
			buff.append("* USER NAME: ").append(request.getRemoteUser()).append("\n");
			
			if (request.getParameterMap() != null) {
				buff.append("* REQUEST PARAMS:\n");
				Set<Map.Entry<String, String[]>> parameters = request.getParameterMap().entrySet();
				for (Map.Entry<String, String[]> item : parameters) {
					buff.append("*\t- ").append(item.getKey()).append(": ");
					// Values of password and passwordVerify parameters, in any letter case, are
					// written as a single asterisk.
					if ("password".equalsIgnoreCase(item.getKey()) || "passwordVerify".equalsIgnoreCase(item.getKey())) {
						buff.append("*");
					} else {
						// A single value prints bare, e.g. id: 7; several print as a list, e.g.
						// id: [7, 8].
						if (item.getValue().length == 1)
							buff.append(item.getValue()[0]);
						else
							buff.append(Arrays.toString(item.getValue()));
					}
					buff.append("\n");
				}
			}
			
			buff.append("* REQUEST HEADERS:\n");
			Enumeration<String> headerNames = request.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				if (headerName != null) {
					// credentials carried in headers are masked
					if ("Authorization".equalsIgnoreCase(headerName) || "Cookie".equalsIgnoreCase(headerName)) {
						buff.append("*\t- ").append(headerName).append(": ").append("*").append("\n");
					} else {
						buff.append("*\t- ").append(headerName).append(": ").append(request.getHeader(headerName)).append("\n");
					}
				}
			}
			
			// getRemoteHost may return the address itself when the container does not resolve host
			// names.
			buff.append("* REMOTE ADDRESS/HOST:").append(request.getRemoteAddr()).append("/").append(request.getRemoteHost()).append("\n");
		}
		buff.append("* EXCEPTION:");
		return buff.toString();
	}

	public boolean isPreserveCorsHeaders() {
		return preserveCorsHeaders;
	}

	public void setPreserveCorsHeaders(boolean preserveCorsHeaders) {
		this.preserveCorsHeaders = preserveCorsHeaders;
	}

}
