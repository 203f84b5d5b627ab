/*
 * Validates an entity against every registered security manager in turn: each manager maps the
 * entity to a security entity, and only a non-null result is checked for read or write. The entity
 * passed in is returned unchanged. get is the identity mapping for entities that implement
 * SecureAccessible.
 */
package frameworks.access;

import frameworks.data.AbstractData;
import frameworks.data.SecureAccessible;

import java.util.LinkedList;
import java.util.List;

public class DataSecurityManagerImpl<E extends AbstractData<?> & SecureAccessible> implements DataSecurityManager<AbstractData<?>, E> {

  /**
   * Starts empty, so validation passes through without any checks until setSecurityManagers
   * supplies delegates.
   */
  protected List<DataSecurityManager<AbstractData<?>, SecureAccessible>> securityManagers = new LinkedList<>();

  @Override
  @SuppressWarnings("unchecked")
  public E get(AbstractData<?> data) {
    // Data that is not SecureAccessible yields null, which the validation loops treat as "nothing
    // to check".
    if (data instanceof SecureAccessible) {
      return (E) data;
    }
    return null;
  }

  @Override
  public E validateWriteSecurity(E data) {
    for (DataSecurityManager<AbstractData<?>, SecureAccessible> securityManager : securityManagers) {
      SecureAccessible secureAccessible = securityManager.get(data);
      if (null != secureAccessible) {
        // The delegate's return value is discarded, so the caller always gets back the original
        // argument.
        securityManager.validateWriteSecurity(secureAccessible);
      }
    }
    return data;
  }

  @Override
  public E validateReadSecurity(E data) {
    for (DataSecurityManager<AbstractData<?>, SecureAccessible> securityManager : securityManagers) {
      SecureAccessible secureAccessible = securityManager.get(data);
      if (null != secureAccessible) {
        securityManager.validateReadSecurity(secureAccessible);
      }
    }
    return data;
  }

  /**
   * Stores the given list itself, replacing the default, so later changes to that list affect
   * validation.
   */
  public void setSecurityManagers(List<DataSecurityManager<AbstractData<?>, SecureAccessible>> securityManagers) {
    this.securityManagers = securityManagers;
  }

}
