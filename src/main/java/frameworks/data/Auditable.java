package frameworks.data;

/**
 * This interface provides the get and set methods to get and set
 * audit parameters of any object
 */
public interface Auditable {
	/**
	 * Gets the AuditProps for the object
	 * This method should return the auditProps object.
	 * @return the AuditProps object
	 */
	public AuditProps getAuditProps();

	/**
	 * Sets the AuditProps for the object
	 * This method sets the auditProps field of the entity.
	 * @param auditProps the AuditProps object
	 */
	public void setAuditProps(AuditProps auditProps);
}
