package frameworks.hibernate.override.id.enhanced;

import org.hibernate.id.IntegralDataTypeHolder;

/**
 * Contract used to inform optimizers of the values from the underlying
 * database vendor structure (the table or sequence).  Allows the optimizers
 * to adjust their internal counts in terms of the "hi value".
 *
 */

public interface AccessCallback extends org.hibernate.id.enhanced.AccessCallback {

	/**
	 * Retrieve the next value from the underlying source.
	 *
	 * @return The next value.
	 */
	public IntegralDataTypeHolder getNextValue();

	/**
	 * Beyond Hibernate's contract, this exposes a tenant identifier alongside the next value.
	 */
	public String getTenantIdentifier();

}
