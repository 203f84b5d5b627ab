/*
 * Data access contract for LookSystemProperty records keyed by String identifiers.
 */
package frameworks.core.app;

import frameworks.access.DataAccess;
import frameworks.core.data.LookSystemProperty;

public interface LookSystemPropertyAccess extends DataAccess<LookSystemProperty, String> {

}
