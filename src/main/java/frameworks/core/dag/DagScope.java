package frameworks.core.dag;

import frameworks.core.dag.data.Dag;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Provides a syntactic-sugar "builder" setter
 * method for {@link DagContextHolder}.
 *
 * Depends on the proper handling of {@link AutoCloseable},
 * in order to properly revert the context to the
 * previous state.
 */
public class DagScope implements AutoCloseable {

  /**
   * Any external changes of the context WILL be
   * undone when close() happens.
   */
  private DagContext oldContext;

  protected Set<Dag> dags;

  protected Set<DagFilter> filters;

  /**
   * Once closed, any further set is rejected
   */

  private boolean closed = false;

  /**
   * Captures the context current at construction; close() restores exactly this one, even if it is
   * null.
   */
  public DagScope() {
    this.oldContext = DagContextHolder.getContext();
  }

  /**
   * Each setter keeps whatever the other part, dags or filters, holds from earlier calls, which
   * may still be null.
   */
  public DagScope set(Set<Dag> dags) {
    this.dags = dags;
    set(new DagContext(dags, this.filters));
    return this;
  }

  public DagScope set(Dag dag) {
    // The singleton set cannot be modified and reaches the context by reference.
    this.dags = Collections.singleton(dag);
    set(new DagContext(this.dags, filters));
    return this;
  }

  public DagScope set(Dag dag, DagFilter filter, DagFilter... filters) {
    this.dags = Collections.singleton(dag);
    // EnumSet.of needs at least one element, hence the separate required first filter.
    this.filters = EnumSet.of(filter, filters);
    set(new DagContext(this.dags, this.filters));
    return this;
  }

  public DagScope set(Set<Dag> dags, EnumSet<DagFilter> filters) {
    this.dags = dags;
    this.filters = filters;
    set(new DagContext(this.dags, this.filters));
    return this;
  }

  public DagScope set(EnumSet<DagFilter> filters) {
    this.filters = filters;
    set(new DagContext(this.dags, this.filters));
    return this;
  }

  public DagScope set(EnumSet<DagFilter> filters, Set<Dag> dags) {
    this.filters = filters;
    this.dags = dags;
    set(new DagContext(this.dags, this.filters));
    return this;
  }

  /**
   * After close every set throws. A null context clears the holder but leaves the local dags and
   * filters as they were.
   */
  protected DagScope set(DagContext context) {
    if (this.closed) {
      throw new IllegalStateException("Dag Scope is already closed");
    }
    if (null != context) {
      this.dags = context.getDags();
      this.filters = context.getFilterOverride();
    }
    DagContextHolder.setContext(context);
    return this;
  }

  @Override
  public void close() {
    set(oldContext);
    this.closed = true;
    this.dags = null;
    this.filters = null;
    this.oldContext = null;
  }
}
