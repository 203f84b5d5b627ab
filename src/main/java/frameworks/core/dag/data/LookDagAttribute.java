/*
 * A lookup row serialised by Jackson, keyed by its code, with a translatable name and a type.
 */
package frameworks.core.dag.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.data.AbstractData;

import java.util.Objects;

/**
 * Lookup of an attribute a dag may carry, identified by its code; getId returns cd.
 */
public class LookDagAttribute extends AbstractData<String> {

  private static final long serialVersionUID = 1L;

  /**
   * The code is the whole identity: getId, equals and hashCode all read it, so two instances with
   * the same cd are equal even when name or type differ.
   */
  @JsonProperty
  private String cd;

  @JsonProperty
  private I18nMessageProperty name;

  @JsonProperty
  private LookDagAttributeType type;

  /**
   * Equality and hash use cd only.
   */
  @Override
  public boolean equals(Object obj) {
    // Two instances whose cd are both null also compare equal, since Objects.equals treats two
    // nulls as equal.
    return this == obj || (obj instanceof LookDagAttribute
        && Objects.equals(this.getCd(), ((LookDagAttribute) obj).getCd()));
  }

  @Override
  public int hashCode() {
    // Objects.hash of a single null still gives a fixed value, so rows without a code share one
    // hash and don't throw.
    return Objects.hash(this.getCd());
  }

  @Override
  public String getId() {
    return getCd();
  }

  public String getCd() {
    return cd;
  }

  public void setCd(String cd) {
    this.cd = cd;
  }

  public I18nMessageProperty getName() {
    return name;
  }

  public void setName(I18nMessageProperty name) {
    this.name = name;
  }

  public LookDagAttributeType getType() {
    return type;
  }

  public void setType(LookDagAttributeType type) {
    this.type = type;
  }
}
