/*
 * Supplies the current wall-clock time as a SQL timestamp whenever an audit time is requested.
 */
package frameworks.audit;

import frameworks.audit.spi.AuditTimeResolver;

import java.sql.Timestamp;
import java.util.Date;

public class NowAuditTimeResolver implements AuditTimeResolver {

  @Override
  public Timestamp getAuditTime() {
    return new Timestamp(new Date().getTime());
  }
}
