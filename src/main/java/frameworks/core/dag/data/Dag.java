/*
 * Tree node entity with a parent link, a child set, a named attribute map, a type, an i18n name,
 * audit properties and a path string. Deletion is soft: a non-null deletedDateTime marks a node
 * deleted, markAsDeleted stamps a whole subtree, and getActiveChildren and isLeaf skip deleted
 * children. Ancestry checks and getDistance walk parent links upward from a node.
 */
package frameworks.core.dag.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.core.i18n.data.I18nParams;
import frameworks.data.AbstractData;
import frameworks.data.AuditProps;
import frameworks.data.Auditable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.mutable.MutableInt;

/**
 * Auto-detection is off, so only annotated members reach JSON.
 */
@JsonAutoDetect(
    fieldVisibility = Visibility.NONE,
    getterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE)
@I18nParams(module = "CORE")
public class Dag extends AbstractData<Long> implements Auditable {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private Long id;

  /**
   * Back half of the children reference pair: it is left out of JSON output and restored from the
   * enclosing children when reading.
   */
  @JsonBackReference("dag.children")
  private Dag parent;

  @JsonManagedReference("dag.children")
  private Set<Dag> children = new HashSet<>(0);

  @JsonProperty
  private Map<String, DagAttribute> attributes = new HashMap<>(0);

  @JsonProperty
  private Date deletedDateTime;

  @JsonProperty
  private LookDagType lookDagType;

  @JsonProperty
  private I18nMessageProperty name;

  private AuditProps auditProps = new AuditProps();

  @JsonProperty
  private String dagPath;

  public Dag() {
    // empty default constructor
  }

  public Dag(Long id) {
    this.id = id;
  }

  /**
   * Identity is the id alone, so unsaved nodes with null ids are all equal, and an id must not
   * change while its node sits in a hash set.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj instanceof Dag && Objects.equals(this.getId(), ((Dag) obj).getId()));
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.getId());
  }

  /**
   * A node whose children are all deleted counts as a leaf.
   */
  @JsonProperty
  public boolean isLeaf() {
    return getActiveChildren().isEmpty();
  }

  /**
   * The walk starts at the given node's parent, so a node is not its own ancestor.
   */
  public boolean isAncestor(Dag decendent) {
    if (decendent == null) {
      return false;
    }
    Dag _dag = decendent.getParent();
    while (_dag != null) {
      if (_dag.equals(this)) {
        return true;
      }
      _dag = _dag.getParent();
    }
    return false;
  }

  /**
   * The walk starts at this node itself, so every node counts as its own descendant.
   */
  public boolean isDecendent(Dag ancestor) {
    if (ancestor == null) {
      return false;
    }
    Dag _dag = this;
    while (_dag != null) {
      if (_dag.equals(ancestor)) {
        return true;
      }
      _dag = _dag.getParent();
    }
    return false;
  }

  /**
   * If other is an ancestor, returns the positive number of parent steps up to it, e.g. 2 for a
   * grandparent. If other is a descendant, returns the negated steps from it up to this node, e.g.
   * -1 for a child and 0 for this node itself. Unrelated nodes give Integer.MAX_VALUE, and a null
   * other throws.
   */
  public int getDistance(Dag other) {
    int distance = 0;
    boolean related = false;
    if (other.isAncestor(this)) {
      related = true;
      Dag _dag = this;
      while (_dag != null && !_dag.equals(other)) {
        _dag = _dag.getParent();
        distance++;
      }
    } else if (other.isDecendent(this)) {
      related = true;
      Dag _dag = other;
      while (_dag != null && !_dag.equals(this)) {
        _dag = _dag.getParent();
        distance--;
      }
    }
    return related ? distance : Integer.MAX_VALUE;
  }

  /**
   * Builds a new set in the iteration order of children; a null children set throws.
   */
  public Set<Dag> getActiveChildren() {
    Set<Dag> allChildren = getChildren();
    Set<Dag> activeChildren = new LinkedHashSet<>(allChildren.size());
    for (Dag d : getChildren()) {
      if (!d.isDeleted()) {
        activeChildren.add(d);
      }
    }
    return activeChildren;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Dag getParent() {
    return parent;
  }

  public void setParent(Dag parent) {
    this.parent = parent;
  }

  /**
   * Serialized in place of the parent back reference; it is null at the top of the tree.
   */
  @JsonProperty
  public Long getParentId() {
    Dag parent = getParent();
    return null != parent ? parent.getId() : null;
  }

  public I18nMessageProperty getName() {
    return name;
  }

  public void setName(I18nMessageProperty name) {
    this.name = name;
  }

  public Set<Dag> getChildren() {
    return children;
  }

  public void setChildren(Set<Dag> children) {
    this.children = children;
  }

  public Map<String, DagAttribute> getAttributes() {
    return attributes;
  }

  public void setAttributes(Map<String, DagAttribute> attributes) {
    this.attributes = attributes;
  }

  public Date getDeletedDateTime() {
    return deletedDateTime;
  }

  public void setDeletedDateTime(Date deletedDateTime) {
    this.deletedDateTime = deletedDateTime;
  }

  public LookDagType getLookDagType() {
    return lookDagType;
  }

  public void setLookDagType(LookDagType lookDagType) {
    this.lookDagType = lookDagType;
  }

  /**
   * Overwrites any earlier deletion time on this node and on every descendant.
   */
  public void markAsDeleted() {
    this.deletedDateTime = new Date();
    if (null != this.children && !this.children.isEmpty()) {
      for (Dag child : this.children) {
        child.markAsDeleted();
      }
    }
  }

  /**
   * Counts this node and all its descendants, deleted ones included. For example, a root with two
   * children, one of which has three children, gives 1 + 2 + 3 = 6.
   */
  public int treeSize() {
    MutableInt treeSize = new MutableInt(1);
    recursiveTreeSize(treeSize);
    return treeSize.getValue();
  }

  private void recursiveTreeSize(MutableInt partialSize) {
    if (null != this.children && !this.children.isEmpty()) {
      partialSize.add(this.children.size());
      for (Dag child : this.children) {
        child.recursiveTreeSize(partialSize);
      }
    }
  }

  public boolean isDeleted() {
    return null != deletedDateTime;
  }

  @Override
  public AuditProps getAuditProps() {
    return auditProps;
  }

  @Override
  public void setAuditProps(AuditProps auditProps) {
    this.auditProps = auditProps;
  }

  public String getDagPath() {
    return dagPath;
  }

  public void setDagPath(String dagPath) {
    this.dagPath = dagPath;
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this,
        TO_STRING_STYLE)
            .append("id", getId())
            .toString();
  }
}
