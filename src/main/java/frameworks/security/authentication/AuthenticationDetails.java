/*
 * Plain holder for one optional dagId, which stays null until setDagId is called.
 */
package frameworks.security.authentication;

/**
 * Holds DAG related authentication information.
 *
 */
public class AuthenticationDetails {

	private Long dagId;

	public void setDagId(Long dagId) {
		this.dagId = dagId;
	}
	
	public Long getDagId() {
		return dagId;
	}
	
}
