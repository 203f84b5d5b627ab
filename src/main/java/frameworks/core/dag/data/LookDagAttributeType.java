/*
 * Attribute value kinds, each carrying a code string equal to its constant name.
 */
package frameworks.core.dag.data;

public enum LookDagAttributeType {
  BOOLEAN("BOOLEAN"), TEXT("TEXT");

  private String cd;

  private LookDagAttributeType(String cd) {
    this.cd = cd;
  }

  public String getCd() {
    return cd;
  }
}
