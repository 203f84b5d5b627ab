/*
 * Hibernate-backed implementation of the LookSystemProperty access contract, taking all of its
 * behaviour from the generic HibernateDataAccess base.
 */
package frameworks.core.app;

import frameworks.access.HibernateDataAccess;
import frameworks.core.data.LookSystemProperty;

public class LookSystemPropertyAccessHibernateImpl extends HibernateDataAccess<LookSystemProperty, String>
    implements LookSystemPropertyAccess {

}
