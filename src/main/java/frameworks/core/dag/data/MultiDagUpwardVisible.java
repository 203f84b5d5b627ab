package frameworks.core.dag.data;

/**
 * Adds no methods; it differs from MultiDagDownwardVisible only as a type.
 */
public interface MultiDagUpwardVisible extends MultiDagDownwardVisible {

}
