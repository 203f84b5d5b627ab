package frameworks.data;

/**
 * Marker interface indicating that a new instance being persisted
 * should have its "updated" audit attributes set as well as its
 * "created" attributes.
 */
public interface AuditableUpdateCreated {

}
