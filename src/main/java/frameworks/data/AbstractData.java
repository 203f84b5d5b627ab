package frameworks.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

import org.apache.commons.lang3.builder.StandardToStringStyle;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * An abstract implementation of any data object. Does not mandate any
 * specific data access mechanism.  Concrete subclasses of this Data
 * provide the mechanism for accessing the data, with no restriction on how
 * the data is accessed or what field serves as the primary or unique key.<p>
 *
 * The implementation is Cloneable, as well. clone() wraps Object.clone()
 * and turns a CloneNotSupportedException, which can only occur if
 * Cloneable was improperly implemented, into an IllegalStateException.<p>
 *
 * This class is Serializable so it easily integrates with systems
 * that might rely on persistence or transport of serialized objects.
 */
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,
		getterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE,
		isGetterVisibility=JsonAutoDetect.Visibility.NONE)
public abstract class AbstractData<PK extends Serializable>
		implements Serializable, Cloneable {
	/** Serialization version ID */
	private static final long serialVersionUID = 1L;

	/** Standard toString style for simple logging of objects */
	protected static final ToStringStyle TO_STRING_STYLE =
			new StandardToStringStyle();

	static {
		/** Enable short class names that are friendlier for simple logging */
		((StandardToStringStyle)TO_STRING_STYLE).setUseShortClassName(true);
	}

	/**
	 * Clones the object, using Object.clone()
	 * @return the cloned object, as a Data base type.
	 */
	@Override
	public AbstractData<PK> clone() {
		// Object.clone makes a shallow copy. The copy shares every referenced field with the
		// original, such as a subclass's key and entity.
		try {
			/** Call Object.clone(), guaranteed by Cloneable interface */
			return (AbstractData<PK>)super.clone();
		}
		catch (final CloneNotSupportedException ex) {
			// This class implements Cloneable, so Object.clone does not throw here. The checked
			// exception is wrapped in an unchecked one so callers need no try block.
			throw new IllegalStateException(ex);
		}
	}
	
	/** All subclasses need to provide a way to get the Id. This can be the simple
	 * surrogate key or the alternate natural key. */
	public abstract PK getId();
	
	/** Implementation of equals must be supplied by any subclass */
	@Override
	public abstract boolean equals(Object obj);

	/** Implementation of hashCode must be supplied by any subclass */
	@Override
	public abstract int hashCode();
}
