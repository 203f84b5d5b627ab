/*
 * Contract that shapes a Hibernate DetachedCriteria and a ProjectionList from a map of named
 * parameters, returning the result of each.
 */
package frameworks.hibernate;

import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;

public interface CriteriaBuilder {
  public DetachedCriteria defineCriteria(DetachedCriteria dc, Map<String,Object> params);
  public ProjectionList defineProjections(ProjectionList pl, Map<String,Object> params);
}
