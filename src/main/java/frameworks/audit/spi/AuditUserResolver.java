/*
 * Contract for supplying the id of the acting user for auditing; it may be null.
 */
package frameworks.audit.spi;

public interface AuditUserResolver {

  public Long getAuditUserId();
}
