package frameworks.web;

import frameworks.core.lang.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * This filter logs entry and exit and the amount of time taken during request/response
 * in http and/or soap service.
 * Usage:
 *	The filter takes two optional tuning params:
 *	:init-param:	 name: vetoTimeLogStartPaths  value: path1,path2.... path n  [val not required]
 *	:init-param:	 name: vetoTimeLogEndPaths	value: end1,end2....end n	[val not required]
 * By default the above are optional, meaning every request is going to log. 
 */
public final class WebRequestFilter implements Filter {

	private final Logger logger = Logger.getLogger(WebRequestFilter.class.getName());
	private final static String INT_PAD = "00000000";
	private String alreadyFilteredName = getClass().getName();
	private FilterConfig filterConfig = null;
	private String[] vetoTimeLogStartPaths = new String[0];
	private String[] vetoTimeLogEndPaths = new String[0];

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		// Prefixing the filter name keeps the marker attribute distinct when this class is mapped
		// more than once under different names.
		this.alreadyFilteredName = filterConfig.getFilterName() + alreadyFilteredName;
		String value = filterConfig.getInitParameter("vetoTimeLogStartPaths");
		if (value != null && value.length() > 0) {
			this.vetoTimeLogStartPaths = StringUtil.splitArray(value, ',');
		}
		value = filterConfig.getInitParameter("vetoTimeLogEndPaths");
		if (value != null && value.length() > 0) {
			this.vetoTimeLogEndPaths = StringUtil.splitArray(value, ',');
		}
	}

	public void destroy() {
		this.filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// The marker is stored on the request, so a forward or include of the same request passes
		// straight through without a second ENTER/EXIT pair.
		if (request.getAttribute(alreadyFilteredName) != null) {
			// Proceed without invoking this filter...
			chain.doFilter(request, response);

		} else {
			// Do invoke this filter...
			request.setAttribute(alreadyFilteredName, Boolean.TRUE);
			doFilterInternal(request, response, chain);
		}
	}

	/*
	 * Sets up the logging context and logs entry and exit times around the rest of the chain
	 */
	@SuppressWarnings("deprecation")
	public final void doFilterInternal(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
		boolean isHttp;
		String contextName,
			   requestUri,
			   actionName;
		String sessionId;
		if (request instanceof HttpServletRequest) {
			isHttp = true;
			contextName = ((HttpServletRequest) request).getContextPath();
			requestUri = ((HttpServletRequest) request).getRequestURI();
			actionName = ((HttpServletRequest) request).getHeader("SOAPAction");
			if (actionName == null) {
				actionName = ((HttpServletRequest) request).getMethod();
			}
			// getSession(false) avoids creating a session just to log it. Without a session, the
			// id logs as null.
			HttpSession sess = ((HttpServletRequest) request).getSession(false);
			sessionId = sess != null ? sess.getId() : null;
		} else {
			// Non-HTTP requests have no path, so the server port stands in for the uri, and veto
			// paths never apply.
			isHttp = false;
			contextName = filterConfig.getServletContext().getServletContextName();
			requestUri = String.valueOf(request.getServerPort());
			actionName = null;
			sessionId = null;
		}

		// Setup logging context info
		NDC.push(contextName);
		// Zero fill the requestId to be a constant length
		String requestId = Integer.toHexString(request.hashCode());
		// Left-pads the hex hash to eight characters, e.g. "1a2b3c" becomes "001a2b3c". An int's
		// hex form never exceeds eight digits, so the substring index stays valid.
		NDC.push(INT_PAD.substring(requestId.length()) + requestId);

		long t1, t2;
		boolean vetoTimeLog = isHttp ? isVetoPath((HttpServletRequest) request) : false;

		// Log before now
		if (logger.isInfoEnabled() && !vetoTimeLog) {
			t1 = System.currentTimeMillis();
			logger.info("ENTER " + filterConfig.getFilterName() + " session " + sessionId + " uri " + requestUri + " action "
					+ (actionName == null || actionName.length() == 0 ? "null" : actionName));
		} else {
			// Zeroed only to satisfy definite assignment. The exit log re-checks the same
			// condition before using t1.
			t1 = t2 = 0;
		}

		try {
			chain.doFilter(request, response);

		} finally {
			// Log after now
			if (logger.isInfoEnabled() && !vetoTimeLog) {
				t2 = System.currentTimeMillis();
				logger.info("EXIT " + filterConfig.getFilterName() + " after " + (t2 - t1) + " millis");
			}

			// Runs even if the chain throws, so the context pushed above is not left on this
			// thread.
			NDC.remove();
		}
	}

	/**
	 *	Checks if timing logs are suppressed for the current servlet path
	 */
	protected boolean isVetoPath(HttpServletRequest req) {
		String value = req.getServletPath();
		boolean found = false;

		// Start paths are tried first, and end paths only if none matched. Empty lists, the
		// default, veto nothing.
		for (int i = 0; i < vetoTimeLogStartPaths.length; i++) {
			if (value.startsWith(vetoTimeLogStartPaths[i])) {
				found = true;
				break;
			}
		}

		if (!found) {
			for (int i = 0; i < vetoTimeLogEndPaths.length; i++) {
				if (value.endsWith(vetoTimeLogEndPaths[i])) {
					found = true;
					break;
				}
			}
		}
		return found;
	}


}
