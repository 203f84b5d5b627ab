package frameworks.core.dag;

public enum DagFilter {

  UP("dagVisibleUp",
    "userDagVisibleUp",
    "locationDagVisibleUp"),
  DOWN("dagVisibleDown",
    "userDagVisibleDown",
    "locationDagVisibleDown"),
  UPDOWN("dagVisibleUpdown",
    "userDagVisibleUpdown",
    "locationDagVisibleUpdown");

  // Names of the filters used for dag filtering in this direction
  private String[] filterNames;

  /**
   * Each direction lists three filter names: dag, user dag, then location dag.
   */
  private DagFilter(String... filterNames) {
    this.filterNames = filterNames;
  }

  /**
   * Returns the shared array itself; callers must not modify it.
   */
  public String[] getFilterNames() {
    return filterNames;
  }
}
