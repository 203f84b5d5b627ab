/*
 * Static per-thread slot: a context set on one thread is seen by every later get on that thread,
 * never on others, until clearContext removes it.
 */
package frameworks.core.dag;

/**
 * Holds one DagContext per thread; getContext returns null when none is set.
 */
public abstract class DagContextHolder {

  private static final ThreadLocal<DagContext> CONTEXT = new ThreadLocal<>();

  public static DagContext getContext() {
    return CONTEXT.get();
  }

  public static void setContext(DagContext context) {
    CONTEXT.set(context);
  }

  public static void clearContext() {
    CONTEXT.remove();
  }
}
