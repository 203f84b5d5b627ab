/*
 * A code and value pair serialised by Jackson, keyed and compared by its code alone.
 */
package frameworks.core.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import frameworks.data.AbstractData;

import java.util.Objects;

/**
 * A system setting identified by its code; getId returns cd, so cd serves as the key.
 */
public class LookSystemProperty extends AbstractData<String> {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String cd;

  /**
   * Stored as text with no conversion here.
   */
  @JsonProperty
  private String value;

  /**
   * Equality and hash use cd only.
   */
  @Override
  public boolean equals(Object obj) {
    // A changed value does not affect equality, so a hash set of these objects keeps at most one
    // entry per code.
    return this == obj || (obj instanceof LookSystemProperty
        && Objects.equals(this.getCd(), ((LookSystemProperty) obj).getCd()));
  }

  @Override
  public int hashCode() {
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

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
