/*
 * Holds a set of dags together with an optional set of filter overrides. Equality and hashing look
 * only at the dags, so contexts that differ only in their filters are equal. The single-dag
 * constructors wrap the dag in a fresh mutable set.
 */
package frameworks.core.dag;

import frameworks.core.dag.data.Dag;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DagContext implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Set<Dag> dags;

  private final Set<DagFilter> filterOverride;

  /**
   * Both sets are stored as given, without copying, so later changes to them show through the
   * getters.
   */
  public DagContext(Set<Dag> dags, Set<DagFilter> f) {
    this.dags = dags;
    this.filterOverride = f;
  }

  public DagContext(Set<Dag> dags) {
    this(dags, null);
  }

  public DagContext(Dag d, Set<DagFilter> f) {
    this.dags = new HashSet<>();
    dags.add(d);
    this.filterOverride = f;
  }

  public DagContext(Dag d) {
    this(d, null);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj instanceof DagContext && Objects.equals(dags, ((DagContext) obj).dags);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dags);
  }

  @Override
  public String toString() {
    return "DagContext[id=" + dags + ", filterOverride=" + filterOverride + "]";
  }

  public Set<Dag> getDags() {
    return dags;
  }

  /**
   * Returns null when dags is null; otherwise builds a fresh set holding the id of each dag.
   */
  public Set<Long> getDagIds() {
    if (null == this.dags) {
      return null;
    }
    Set<Long> dagIds = new HashSet<>(this.dags.size());
    for (Dag d : this.dags) {
      dagIds.add(d.getId());
    }
    return dagIds;
  }

  public Set<DagFilter> getFilterOverride() {
    return filterOverride;
  }

}
