/*
 * Type definition for dags, keyed by its cd code, with an i18n name and a set of role codes. getId
 * returns the cd, and equality and hashing use only the cd, so two types with a null cd are equal.
 */
package frameworks.core.dag.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.data.AbstractData;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class LookDagType extends AbstractData<String> {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String cd;

  @JsonProperty
  private I18nMessageProperty name;

  /**
   * Starts as an empty set so callers can add role codes without a null check, although setRoleCds
   * may replace it with null.
   */
  @JsonProperty
  private Set<String> roleCds = new HashSet<>(0);

  public LookDagType() {
    super();
  }

  public LookDagType(String cd) {
    super();
    this.cd = cd;
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || (obj instanceof LookDagType
        && Objects.equals(this.getCd(), ((LookDagType) obj).getCd()));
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

  public I18nMessageProperty getName() {
    return name;
  }

  public void setName(I18nMessageProperty name) {
    this.name = name;
  }

  public Set<String> getRoleCds() {
    return roleCds;
  }

  public void setRoleCds(Set<String> roleCds) {
    this.roleCds = roleCds;
  }
}
