package frameworks.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple POJO holding created and updated audit properties
 */
public class AuditProps implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Date is mutable. Constructors and setters keep the caller's reference and getters return it,
	 * so changes made through that reference show up here.
	 */
	private Date createdDateTime;
	
	/**
	 * Any of the four fields may be null. The no-arg constructor leaves all of them null, and the
	 * two-argument constructor leaves the updated pair null.
	 */
	private Long createdUserId;
	
	private Date updatedDateTime;
	
	private Long updatedUserId;
	
	/**
	 * Create an empty instance
	 */
	public AuditProps() {}
	
	/**
	 * Create an AuditProps instance with createdDateTime and createdUserId assigned.
	 * @param createdDatetime
	 * @param createdUserId
	 */
	public AuditProps(final Date createdDatetime, final Long createdUserId) {
		this.createdDateTime = createdDatetime;
		this.createdUserId = createdUserId;
	}
	
	/**
	 * Create an AuditProps instance with createdDateTime, createdUserId,
	 * updatedDateTime and updatedUserId assigned.
	 * @param createdDatetime
	 * @param createdUserId
	 * @param updatedDatetime
	 * @param updatedUserId
	 */
	public AuditProps(final Date createdDatetime, final Long createdUserId,
			final Date updatedDatetime, final Long updatedUserId) {
		this.createdDateTime = createdDatetime;
		this.createdUserId = createdUserId;
		this.updatedDateTime = updatedDatetime;
		this.updatedUserId = updatedUserId;
	}
	
	public void setCreatedUserId(final Long createdUserId) { this.createdUserId = createdUserId; }
	
	public Long getCreatedUserId() { return createdUserId; }
	
	public void setCreatedDateTime(final Date createdDatetime) {
		this.createdDateTime = createdDatetime;
	}
	
	public Date getCreatedDateTime() { return createdDateTime; }
	
	public void setUpdatedUserId(final Long updatedUserId) { this.updatedUserId = updatedUserId; }
	
	public Long getUpdatedUserId() { return updatedUserId; }
	
	public void setUpdatedDateTime(final Date updatedDateTime) {
		this.updatedDateTime = updatedDateTime;
	}
	
	public Date getUpdatedDateTime() { return updatedDateTime; }
}
