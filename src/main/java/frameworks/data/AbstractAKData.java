package frameworks.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * An abstract data object identified by a key value that uniquely
 * identifies it within its type. Provides an implementation for getId
 * that maps to the object's key.<br>
 * <br>
 * This implementation explicitly implements hashCode and equals
 * based solely on equality of the key values, so two instances with
 * the same key are considered equal.<p>
 * 
 * @param <K> the key type for the data
 * @param <E> the type of the source entity
 */
public abstract class AbstractAKData<K extends Serializable, E>
		extends AbstractData<K> {
	/** Serialization version ID */
	private static final long serialVersionUID = 1L;

	/** Holds the object's key */
	private K key;
	
	/** The source data entity. Be careful about keeping that source
	 * reference in memory too long so as to not create memory issues. */
	private E entity;
	
	/**
	 * Equality looks only at the key. The entity and the concrete class are ignored, so instances
	 * of two different subclasses with equal keys compare equal. Two instances whose keys are both
	 * null are also equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		return this == obj
				|| obj instanceof AbstractAKData<?, ?>
						&& Objects.equals(getKey(),
								((AbstractAKData<?, ?>)obj).getKey());
	}

	/**
	 * Uses only the key, to match equals. With a null key, Objects.hash gives 31. Changing the key
	 * while the object is held in a HashSet or used as a HashMap key leaves it in the wrong
	 * bucket.
	 */
	@Override
	public int hashCode() { return Objects.hash(getKey()); }

	/** {@inheritDoc} */
	@Override
	public K getId() { return getKey(); }

	/**
	 * Gets the key value for this object. The key is the object's
	 * unique identifying value within its type.
	 * @return the key value for this object
	 */
	public K getKey() { return key; }

	/**
	 * Sets the key value for this object
	 * @param key the key value for this object, unique within the
	 * object's type.
	 */
	public void setKey(final K key) { this.key = key; }

	/**
	 * Gets the source entity
	 * @return the source entity
	 */
	public E getEntity() { return entity; }

	/**
	 * Sets the source entity. If this instance is kept for very long,
	 * holding the entity could cause problems with memory.
	 * @param entity the source entity
	 */
	public void setEntity(final E entity) { this.entity = entity; }
}
