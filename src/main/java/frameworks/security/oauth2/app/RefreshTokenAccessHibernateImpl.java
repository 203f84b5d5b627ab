/*
 * Hibernate data access for refresh tokens keyed by string id, adding nothing to the inherited
 * operations.
 */
package frameworks.security.oauth2.app;

import frameworks.access.HibernateDataAccess;
import frameworks.security.oauth2.data.RefreshToken;

public class RefreshTokenAccessHibernateImpl extends HibernateDataAccess<RefreshToken, String> {

}
