/*
 * Per-thread storage for the current tenant with the same set, get and clear contract as
 * DagContextHolder; a pooled thread keeps its tenant until clearContext runs.
 */
package frameworks.security.authentication;

/**
 * Holds one TenantContext per thread; getContext returns null when none is set.
 */
public abstract class TenantContextHolder {
	private static final ThreadLocal<TenantContext> CONTEXT = new ThreadLocal<>();

	public static TenantContext getContext() {
		return CONTEXT.get();
	}

	public static void setContext(TenantContext context) {
		CONTEXT.set(context);
	}

	public static void clearContext() {
		CONTEXT.remove();
	}
}
