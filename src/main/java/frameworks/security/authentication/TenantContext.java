/*
 * Immutable, serialisable holder of one tenant code; the code is fixed at construction and may be
 * null.
 */
package frameworks.security.authentication;

import java.io.Serializable;

/**
 * The tenant of the current request, identified by its code.
 */
public class TenantContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String cd;

	public TenantContext(String cd) {
		this.cd = cd;
	}

	public String getCd() {
		return cd;
	}
}
