package frameworks.core.dag.data;

import java.util.Set;

/**
 * Counterpart of DagDownwardVisible for types linked to a set of dags.
 */
public interface MultiDagDownwardVisible {

  public Set<Dag> getDags();

  public void setDags(Set<Dag> dags);
}
