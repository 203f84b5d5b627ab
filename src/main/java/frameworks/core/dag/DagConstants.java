/*
 * Shared dag constants: a user-right code string and the root id 1.
 */
package frameworks.core.dag;

public abstract class DagConstants {

  public static final String USER_RIGHT_DAG_MANAGE = "DAG_MANAGE";

  public static final Long ID_ROOT = 1L;
}
