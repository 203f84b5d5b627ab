package frameworks.data.bind;

/**
 * ValidatingSerializer is an interface for an object's serializer
 * to hook into Jackson generation
 */
public interface ValidatingSerializer {
	/** Validator validates a bean before its fields are serialized */
	public interface Validator {
		/**
		 * Validates the given bean. Implementations signal invalid
		 * data by throwing an unchecked exception.
		 * @param bean the bean to validate
		 */
		public void validate(Object bean);
	}
	
	/**
	 * NONE validator that does none of anything
	 */
	public static final Validator NONE = new Validator() {
		// Accepts every bean, including null. ExtendedPropertiesBeanSerializer falls back to this
		// when the wrapped serializer provides no validator.
		public void validate(Object bean) {/* Do nothing */}
	};
	
	/**
	 * Get a Validator to run the validation specific to the type
	 * this serializer handles
	 * @return the Validator for this serializer
	 */
	public Validator getValidator();
}
