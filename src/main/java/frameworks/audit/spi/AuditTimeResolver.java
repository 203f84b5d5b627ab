/*
 * Contract for supplying the timestamp that audit code should record.
 */
package frameworks.audit.spi;

import java.sql.Timestamp;

public interface AuditTimeResolver {
  public Timestamp getAuditTime();
}
