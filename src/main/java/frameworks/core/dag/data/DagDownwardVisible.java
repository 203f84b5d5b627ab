/*
 * Contract for objects tied to a single dag, which is read and set through dag accessors.
 */
package frameworks.core.dag.data;

public interface DagDownwardVisible {

  public Dag getDag();

  public void setDag(Dag dag);
}
