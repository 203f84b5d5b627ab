/*
 * Test entity for HibernateDataAccessTest: through the interfaces it implements it takes a
 * soft-delete timestamp and a dag and is checked by security, so the data access applies
 * deprecation, dag visibility and the security manager to it. It also holds a free map of details.
 */
package frameworks.access;

import frameworks.core.dag.data.Dag;
import frameworks.core.dag.data.DagDownwardVisible;
import frameworks.core.data.Deprecable;
import frameworks.data.AbstractData;
import frameworks.data.SecureAccessible;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/** A caller's entity: soft-deleted, dag-visible downward and secured. */
public class Note extends AbstractData<Long> implements Deprecable, DagDownwardVisible, SecureAccessible {
  private static final long serialVersionUID = 1L;
  /**
   * Set by the caller through the constructor or setter; the tests choose every id.
   */
  private Long id;
  private Dag dag;
  /**
   * Null while the note is live; a soft delete sets it.
   */
  private Date deprecatedDateTime;
  private HashMap<String, Object> details;

  /**
   * No-argument constructor, needed by Hibernate to create instances when it loads rows.
   */
  public Note() {
  }

  public Note(Long id, Dag dag) {
    this.id = id;
    this.dag = dag;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Dag getDag() {
    return dag;
  }

  @Override
  public void setDag(Dag dag) {
    this.dag = dag;
  }

  @Override
  public Date getDeprecatedDateTime() {
    return deprecatedDateTime;
  }

  @Override
  public void setDeprecatedDateTime(Date deprecatedDateTime) {
    this.deprecatedDateTime = deprecatedDateTime;
  }

  public HashMap<String, Object> getDetails() {
    return details;
  }

  public void setDetails(HashMap<String, Object> details) {
    this.details = details;
  }

  @Override
  public boolean equals(Object obj) {
    // Two notes with null ids compare equal; dag, stamp and details play no part.
    return obj instanceof Note && Objects.equals(id, ((Note) obj).id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
