package frameworks.access;

import frameworks.data.AbstractData;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * {@link DataAccess} interface extended for read operations
 *
 * @param <T>
 *            Entity type
 * @param <PK>
 *            Primary key type
 */
public interface ReadAccess<T extends AbstractData<PK>, PK extends Serializable> {

  /**
   * For any entity, refreshing copies the state of the database over the state in memory. Usually, this method should
   * be called only when changes to an object has been cancelled and its previous state should be restored.
   *
   * @param data
   *            Data to populate after a read
   */
  void refresh(T data);

  /**
   * Read an entity from the database. The object is returned in an unattached state, thereby allowing the caller to
   * adjust its properties and persist the object.
   *
   * @param id
   *            Primary key
   * @return Data for that primary key
   */
  T read(PK id);

  /**
   * Read an list of entities from the database. The object is returned in an unattached state, thereby allowing the
   * caller to adjust its properties and persist the object.
   *
   * @param id
   *            Primary keys
   * @return Data for that primary key
   */
  List<T> read(Collection<PK> id);

  /**
   * Read all entities of this type.
   *
   * @return Items found
   */
  List<T> findAll();

  /**
   * Detaches the specified object from the Hibernate session, thereby effectively taking it out of the scope of the
   * Hibernate object manager.
   *
   * @param data
   *            Data to detach
   */
  void detach(T data);

  /**
   * Re-attaches a previously detached object to the Hibernate object manager so that it can be saved in a subsequent
   * transaction.
   *
   * @param data
   *            Data to attach
   */
  void attach(T data);

}
