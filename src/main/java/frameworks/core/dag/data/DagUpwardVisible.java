/*
 * Sub-contract of DagDownwardVisible that adds no methods of its own.
 */
package frameworks.core.dag.data;

public interface DagUpwardVisible extends DagDownwardVisible {

}
