package frameworks.hibernate.override.id.enhanced;

/**
 * Strategy for asking an optimizer that it inject an initial value.  Typically
 * the optimizer itself does not care about this; the table/sequence structure
 * does.  However, the way this is implemented we cannot always know ahead of time
 * which optimizer we are dealing with (compounded by the "qualified grammar" defined
 * by {@link org.hibernate.mapping.Table#getQualifiedName}).
 * <p/>
 * Note that implementing this interface is always optional; the only usages
 * that matter are the mere calling of the method.  Whether an implementation
 * does anything, or does something else is completely up to its own
 * implementation.
 *
 */

public interface InitialValueAwareOptimizer {
	/**
	 * Inject the initial 'initial value'.
	 *
	 * @param initialValue The number to use for the initial id value
	 */
	public void injectInitialValue(long initialValue);
}
