/*
 * Gives Hibernate's multi-tenancy the current tenant identifier, taken from the code of the
 * context held by TenantContextHolder, or a configurable default when no context is set.
 */
package frameworks.hibernate;

import frameworks.security.authentication.TenantContext;
import frameworks.security.authentication.TenantContextHolder;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;

public class CurrentTenantIdentifierResolverTenantContextImpl implements CurrentTenantIdentifierResolver {

    /**
     * Returned when no tenant context is present; stays null unless setDefaultIdentifier is
     * called.
     */
    private String defaultIdentifier = null;

    @Override
    public String resolveCurrentTenantIdentifier() {
        TenantContext tc = TenantContextHolder.getContext();
        return tc != null ? tc.getCd() : defaultIdentifier;
    }

    @Override
    public boolean validateExistingCurrentSessions() {
        // True asks Hibernate to check that an already open current session belongs to the tenant
        // resolved here.
        return true;
    }

    public String getDefaultIdentifier() {
        return defaultIdentifier;
    }

    public void setDefaultIdentifier(String defaultIdentifier) {
        this.defaultIdentifier = defaultIdentifier;
    }
}
