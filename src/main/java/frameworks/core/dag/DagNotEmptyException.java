/*
 * Application error with the code dag_not_empty and a fixed message telling the caller to remove
 * remaining ties before retrying.
 */
package frameworks.core.dag;

import frameworks.core.BaseApplicationException;

public class DagNotEmptyException extends BaseApplicationException {

  private static final long serialVersionUID = 1L;

  public DagNotEmptyException() {
    super("dag_not_empty", "dag is in use, sever all ties before repeating operation");
  }
}
