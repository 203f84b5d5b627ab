package frameworks.access;

import frameworks.data.AbstractData;

import java.io.Serializable;

/**
 * Interface common to all data access objects.
 *
 * @param <T>
 *            Entity type
 * @param <PK>
 *            Primary key type
 */
public interface DataAccess<T extends AbstractData<PK>, PK extends Serializable> extends ReadAccess<T, PK>, WriteAccess<T, PK> {

}
