/*
 * Entity that links a dag to one attribute definition and stores a string value with audit
 * properties. Equality and hashing use the owning dag and the attribute definition rather than the
 * id, so a hash set holds at most one entry per dag and definition pair, whatever the value or id.
 */
package frameworks.core.dag.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import frameworks.data.AbstractData;
import frameworks.data.AuditProps;
import frameworks.data.Auditable;

import java.util.Objects;

/**
 * Auto-detection is off, so only annotated members reach JSON.
 */
@JsonAutoDetect(
    fieldVisibility = Visibility.NONE,
    getterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE)
public class DagAttribute extends AbstractData<Long> implements Auditable {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private Long id;

  /**
   * Marked as a back reference, so it is left out of JSON output.
   */
  @JsonBackReference
  private Dag dag;

  @JsonProperty
  private LookDagAttribute attribute;

  private AuditProps auditProps = new AuditProps();

  @JsonProperty
  private String value;

  /**
   * Because Dag equality goes by id, two attributes on different Dag instances that share an id
   * and a definition are equal.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj instanceof DagAttribute
        && Objects.equals(this.getDag(), ((DagAttribute) obj).getDag())
        && Objects.equals(this.getAttribute(), ((DagAttribute) obj).getAttribute()));
  }

  /**
   * The hash depends on dag and attribute, so reassigning either while the object sits in a hash
   * set strands the entry.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.getDag(), this.getAttribute());
  }

  public DagAttribute() {
    super();
  }

  public DagAttribute(Dag dag, LookDagAttribute attribute) {
    super();
    this.dag = dag;
    this.attribute = attribute;
  }

  public DagAttribute(Dag dag, LookDagAttribute attribute, String value) {
    super();
    this.dag = dag;
    this.attribute = attribute;
    this.value = value;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Dag getDag() {
    return dag;
  }

  public void setDag(Dag dag) {
    this.dag = dag;
  }

  public LookDagAttribute getAttribute() {
    return attribute;
  }

  public void setAttribute(LookDagAttribute attribute) {
    this.attribute = attribute;
  }

  @Override
  public AuditProps getAuditProps() {
    return auditProps;
  }

  @Override
  public void setAuditProps(AuditProps auditProps) {
    this.auditProps = auditProps;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
