/*
 * Lets a type read and set a Date marking when it was deprecated.
 */
package frameworks.core.data;

import java.util.Date;

public interface Deprecable {

    public Date getDeprecatedDateTime();

    public void setDeprecatedDateTime(final Date deprecatedDateTime);
}
