package frameworks.access;

import frameworks.data.AbstractData;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * {@link DataAccess} interface extended for write operations
 * 
 * @param <T>
 *            Entity type
 * @param <PK>
 *            Primary key type
 */
public interface WriteAccess<T extends AbstractData<PK>, PK extends Serializable> {

  /**
   * Read an entity from the database. The object is returned in an attached state, thereby allowing the caller to
   * persist it.
   * 
   * @param id
   *          Primary key
   * @return Data for that primary key
   */
  T readForUpdate(PK id);

  /**
   * Read an entities from the database. The objects are returned in an attached state, thereby allowing the caller to
   * persist it.
   * 
   * @param id
   *          Primary keys
   * @return Data for those primary key
   */
  List<T> readForUpdate(Collection<PK> id);

  /**
   * Save (update) an entity in the database.
   * 
   * @param data
   *          Data to write
   * @return The data in an attached state
   */
  T write(T data);

  /**
   * Write a collection of items
   * 
   * @param data
   *          Collection of data to write
   * @return Collection of data written.
   */
  Collection<T> write(Collection<T> data);

  /**
   * Delete the specified object from the database.
   * 
   * @param data
   *          Data to delete
   */
  void delete(T data);

}
