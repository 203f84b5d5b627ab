/*
 * Audit user resolver that always returns null, reporting no user.
 */
package frameworks.audit;

import frameworks.audit.spi.AuditUserResolver;

public class NullAuditUserResolver implements AuditUserResolver {

  @Override
  public Long getAuditUserId() {
    return null;
  }
}
