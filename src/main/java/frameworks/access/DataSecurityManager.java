package frameworks.access;

import frameworks.data.SecureAccessible;

/**
 * Interface common to all data access objects for handling authorization.
 *
 * @param <E>
 *            Entity type used to search
 * @param <T>
 *            Data type found
 */
public interface DataSecurityManager<E, T extends SecureAccessible> {

  /**
   * Get the entity that controls security for a data entity
   *
   * @return The security entity
   */
  T get(E data);

  /**
   * Validate whether the current user has permission to modify the data.
   *
   * @return The data (in case it is modified before writing)
   */
  T validateWriteSecurity(T data);

  /**
   * Validate whether the current user has permission to read the data.
   *
   * @return The data
   */
  T validateReadSecurity(T data);

}
