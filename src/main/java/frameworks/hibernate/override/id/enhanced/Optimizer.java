package frameworks.hibernate.override.id.enhanced;

import java.io.Serializable;

import org.hibernate.id.IntegralDataTypeHolder;

/**
 * Contract for strategies capable of optimizing identifier value generation.
 * <p/>
 * In general a strategy implementation is expected to have the following
 * constructor:<ul>
 * <li><tt>Optimizer( Class returnClass, int incrementSize )</tt></li>
 * </ul>
 *
 */
public interface Optimizer {
	/**
	 * Generate an identifier value accounting for this strategy.  IMPORTANT
	 * is that the passed access callback is expected to see an incremented
	 * value, so the influence of this optimizer is properly captured.
	 *
	 * @param callback Callback to access the underlying value source.
	 *
	 * @return The generated identifier value
	 */
	public Serializable generate(AccessCallback callback);

	/**
	 * Obtain the last value "seen".  Interpretation depends on
	 * {@link #getIncrementSize()} and what the increment means to each
	 * strategy impl.
	 *
	 * @return The last seen value from the database.
	 */
	public IntegralDataTypeHolder getLastSourceValue();

	/**
	 * The optimizer's defined increment size.
	 *
	 * @return The optimizer's increment.
	 */
	public int getIncrementSize();

	/**
	 * Should values obtained from {@link AccessCallback} be adjusted for
	 * use as the return by {@link #generate}?
	 *
	 * @return {@literal true}/{@literal false} to indicate whether incoming source values
	 * should be adjusted in terms of determined {@link #generate return values}.
	 */
	public boolean applyIncrementSizeToSourceValues();
}
