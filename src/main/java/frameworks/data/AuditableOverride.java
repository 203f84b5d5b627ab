package frameworks.data;

/**
 * Marker interface indicating that the normal implementation of
 * auditing is overridden.
 */
public interface AuditableOverride {

}
