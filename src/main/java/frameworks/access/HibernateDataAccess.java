package frameworks.access;

import frameworks.core.dag.DagContext;
import frameworks.core.dag.DagContextHolder;
import frameworks.core.dag.DagFilter;
import frameworks.core.dag.DagScope;
import frameworks.core.dag.data.Dag;
import frameworks.core.dag.data.DagDownwardVisible;
import frameworks.core.dag.data.DagUpwardVisible;
import frameworks.core.dag.data.MultiDagDownwardVisible;
import frameworks.core.dag.data.MultiDagUpwardVisible;
import frameworks.core.data.Deprecable;
import frameworks.data.AbstractData;
import frameworks.data.SecureAccessible;
import frameworks.security.authentication.AuthenticationAccess;
import frameworks.security.core.ONTrackUserDetails;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Filter;
import org.hibernate.Hibernate;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Superclass for a data access objects
 *
 * @param <T>
 *            Entity type
 * @param <PK>
 *            Primary key type
 */
public class HibernateDataAccess<T extends AbstractData<PK>, PK extends Serializable> implements DataAccess<T, PK> {

  private AuthenticationAccess authAccess;
  protected DataSecurityManager<AbstractData<?>, SecureAccessible> dataSecurityManager;

  public AuthenticationAccess getAuthAccess() {
    return authAccess;
  }

  public void setAuthAccess(AuthenticationAccess authAccess) {
    this.authAccess = authAccess;
  }

  /**
   * Both user accessors return null when no AuthenticationAccess has been set.
   */
  protected ONTrackUserDetails getUser() {
    return authAccess == null ? null : authAccess.getUser();
  }

  protected Long getUserId() {
    return authAccess == null ? null : authAccess.getUserId();
  }

  protected enum CoreFilter {
    EXCLUDE_DEPRECATED("excludeDeprecated") {
      @Override
      public boolean isApplicable(Class<?> entityType) {
        return Deprecable.class.isAssignableFrom(entityType);
      }

      @Override
      public Map<String, Object> buildFilterParams(Object... context) {
        Map<String, Object> map = new HashMap<>();
        // The time is taken when the filter is first enabled in a session. It is not refreshed
        // while the filter stays enabled, because enableFiltersOnce skips filters that are already
        // on.
        map.put("dateTime", new Date());
        return map;
      }
    };

    private final String filterName;

    private CoreFilter(String filterName) {
      this.filterName = filterName;
    }

    public String getFilterName() {
      return filterName;
    }

    public abstract boolean isApplicable(Class<?> entityType);

    public Map<String, Object> buildFilterParams(Object... context) {
      return Collections.emptyMap();
    }
  }

  /**
   * Entity type managed by this DAO
   */
  private Class<T> entityType;

  /**
   * Constructor when class is a subclass of this class. Entity type is deduced from generic declaration.
   */
  @SuppressWarnings("unchecked")
  protected HibernateDataAccess() {
    // Only the first type argument of the direct superclass is read. A raw or indirect subclass
    // leaves entityType null, and it must then be supplied through setEntityType.
    if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
      ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
      Type[] generics = pt.getActualTypeArguments();
      entityType = (Class<T>) generics[0];
    }

  }

  /**
   * Constructor when entity class is known.
   *
   * @param entityType
   *            Entity class
   */
  public HibernateDataAccess(Class<T> entityType) {
    this.entityType = entityType;
  }

  /**
   * Get the entity type
   *
   * @return Type of the entity
   */
  public Class<T> getEntityType() {
    return entityType;
  }

  /**
   * Set entity type for use when this object is extended
   *
   * @param entityType
   *            Type of entity for this class
   */
  public void setEntityType(Class<T> entityType) {
    this.entityType = entityType;
  }

  /**
   * {@link DataAccess#refresh(AbstractData)}
   */
  @Override
  public void refresh(T data) {
    currentSession().refresh(data);
  }

  /**
   * {@link DataAccess#read(Serializable)}
   */
  @Override
  @SuppressWarnings("unchecked")
  public T read(PK id) {
    // Deprecated rows can still be read by id. Session.get returns null for an unknown id.
    return (T) currentSessionWithout(CoreFilter.EXCLUDE_DEPRECATED).get(entityType, id);
  }

  /**
   * {@link DataAccess#readForUpdate(Serializable)}
   */
  @Override
  public T readForUpdate(PK id) {
    T data = read(id);
    // put the objects in the session as they are likely to change in the caller
    Hibernate.initialize(data);
    return data;
  }

  /**
   * {@link DataAccess#read(Collection)}
   */
  @Override
  public List<T> read(Collection<PK> ids) {
    // The result holds one entry per id, in iteration order, with null where no entity was found.
    List<T> lst = new ArrayList<>(ids.size());
    for (PK id : ids) {
      lst.add(read(id));
    }
    return lst;
  }

  /**
   * {@link DataAccess#readForUpdate(Collection)}
   */
  @Override
  public List<T> readForUpdate(Collection<PK> ids) {
    List<T> lst = new ArrayList<>(ids.size());
    for (PK id : ids) {
      lst.add(readForUpdate(id));
    }
    return lst;
  }

  /**
   * {@link DataAccess#findAll()}
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<T> findAll() {
    return (List<T>) currentSession().createCriteria(entityType).list();
  }

  /**
   * {@link DataAccess#detach(AbstractData)}
   */
  @Override
  public void detach(T data) {
    currentSession().evict(data);
  }

  /**
   * {@link DataAccess#attach(AbstractData)}
   */
  @Override
  public void attach(T data) {
    // Reattaches the entity without taking a database lock or checking its version.
    currentSession().buildLockRequest(LockOptions.NONE).lock(data);
  }

  /**
   * {@link DataAccess#write(AbstractData)}
   */
  @SuppressWarnings("unchecked")
  @Override
  public T write(T data) {
    // Only single-dag downward-visible entities get a default dag. The test is on entityType, so
    // the cast assumes data is of that type.
    if (DagDownwardVisible.class.isAssignableFrom(entityType) && ((DagDownwardVisible) data).getDag() == null) {
      // set dag if non existent and visibility is specified.
      ((DagDownwardVisible) data).setDag(getPrincipleDag());
    }
    // Write security is checked before the merge, as before a delete.
    validateSecurity(data);
    // load a persistent version. The merge result is a different, persistent instance. Callers
    // must keep the return value, because the argument stays detached.
    return (T) currentSession().merge(data);
  }

  /**
   * {@link DataAccess#write(Collection)}
   */
  @Override
  public Collection<T> write(Collection<T> data) {
    Collection<T> mergedData = new ArrayList<>(data.size());
    for (T d : data) {
      mergedData.add(write(d));
    }
    return mergedData;
  }

  /**
   * {@link DataAccess#delete(AbstractData)}
   */
  @Override
  public void delete(T data) {
    // Write security is checked before either kind of delete.
    validateSecurity(data);
    // Deprecable rows are kept and stamped with the current time instead of being removed. They
    // are merged with the deprecation filter disabled.
    if (data instanceof Deprecable) {
      Deprecable.class.cast(data).setDeprecatedDateTime(new Date());
      currentSessionWithout(CoreFilter.EXCLUDE_DEPRECATED).merge(data);
    } else {
      currentSession().delete(data);
    }
  }

  protected T validateSecurity(T data) {
    if (null != dataSecurityManager) {
      SecureAccessible secureAccessible = dataSecurityManager.get(data);
      if (null != secureAccessible) {
        dataSecurityManager.validateWriteSecurity(secureAccessible);
      }
    }
    return data;
  }

  private SessionFactory sessionFactory;

  /**
   * @param sessionFactory
   *          Hibernate session factory
   */
  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /**
   * @param dataSecurityManager
   *          Security manager
   */
  public void setDataSecurityManager(DataSecurityManager<AbstractData<?>, SecureAccessible> dataSecurityManager) {
    this.dataSecurityManager = dataSecurityManager;
  }

  /**
   * Get the current session
   *
   * @return The current hibernate session
   */
  protected Session currentSession() {
    // Every access re-applies the dag and core filters. Filters that are already enabled keep
    // their existing parameters.
    Session session = sessionFactory.getCurrentSession();
    setDagFilters();
    setCoreFilters();
    return session;
  }

  /**
   * Apply hibernate filters on read
   *
   * @param filters
   *            Names of the filters
   * @param paramMap
   *            Filter parameters
   */
  private void enableFiltersOnce(String[] filters, Map<String, Object> paramMap) {
    Session session = sessionFactory.getCurrentSession();
    for (String filterName : filters) {
      // An enabled filter is left untouched, so new parameter values only take effect after the
      // filter has been disabled. clearDagFilters exists for this.
      if (session.getEnabledFilter(filterName) == null) {
        Filter f = session.enableFilter(filterName);
        for (Map.Entry<String, Object> e : paramMap.entrySet()) {
          Object value = e.getValue();
          // Collection values are bound as parameter lists, so a filter can use them in an IN
          // clause.
          if (Collection.class.isAssignableFrom(value.getClass())) {
            f.setParameterList(e.getKey(), (Collection<?>) value);
          } else {
            f.setParameter(e.getKey(), value);
          }
        }
      }
    }
  }

  /**
   * Apply hibernate filter on read
   *
   * @param filter
   *            Name of the filter
   * @param paramMap
   *            Filter parameters
   */
  private void enableFilterOnce(String filter, Map<String, Object> paramMap) {
    enableFiltersOnce(new String[] { filter }, paramMap);
  }

  /**
   * Apply core filters if they are relevant.
   */
  protected void setCoreFilters(Object... context) {
    for (CoreFilter coreFilter : CoreFilter.values()) {
      if (coreFilter.isApplicable(entityType)) {
        enableFilterOnce(coreFilter.getFilterName(), coreFilter.buildFilterParams(context));
      }
    }
  }

  /**
   * Apply the Dag filter to a session if it is relevant
   */
  protected void setDagFilters() {
    DagContext c = DagContextHolder.getContext();
    Set<DagFilter> filters = null;
    if (c != null) {
      filters = c.getFilterOverride();
    }
    // if this dag filter override is not specified, use the default.
    if (filters == null) {
      filters = EnumSet.allOf(DagFilter.class);
    }
    setDagFilters(filters);
  }

  protected Dag getPrincipleDag() {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication != null && authentication.getPrincipal() instanceof ONTrackUserDetails) {
      ONTrackUserDetails onTrackUserDetails = (ONTrackUserDetails) authentication.getPrincipal();
      return new Dag(onTrackUserDetails.getDagId());
    }
    // Without a user principal the entity gets a dag with no id.
    return new Dag();
  }

  /**
   * Get the Dags associated with the current request.
   *
   * @return The dags, empty when Security has not been set up yet.
   */
  protected Set<Dag> getActiveDags() {
    DagContext dagContext = DagContextHolder.getContext();
    // A dag context with dags takes precedence over the dag of the logged-in user.
    if (dagContext != null && dagContext.getDags() != null) {
      return dagContext.getDags();
    }

    Set<Dag> dags = new HashSet<>();
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication != null && authentication.getPrincipal() instanceof ONTrackUserDetails) {
      ONTrackUserDetails onTrackUserDetails = (ONTrackUserDetails) authentication.getPrincipal();
      dags.add(new Dag(onTrackUserDetails.getDagId()));
    }
    return dags;
  }

  protected boolean isEntityDownVisible() {
    return DagDownwardVisible.class.isAssignableFrom(entityType) || MultiDagDownwardVisible.class.isAssignableFrom(entityType);
  }

  protected boolean isEntityUpVisible() {
    return DagUpwardVisible.class.isAssignableFrom(entityType) || MultiDagUpwardVisible.class.isAssignableFrom(entityType);
  }

  protected boolean isEntityUpDownVisible() {
    return (DagDownwardVisible.class.isAssignableFrom(entityType) || MultiDagDownwardVisible.class.isAssignableFrom(entityType)) &&
        (DagUpwardVisible.class.isAssignableFrom(entityType) || MultiDagUpwardVisible.class.isAssignableFrom(entityType));
  }

  /**
   * @param filters
   *          Indicate which filter to apply if the entity type dictates.
   */
  protected void setDagFilters(Set<DagFilter> filters) {
    if (filters == null || filters.isEmpty()) {
      return;
    }
    Set<Long> dagIds = new HashSet<>();
    for (Dag dag : getActiveDags()) {
      dagIds.add(dag.getId());
    }
    if (dagIds.isEmpty()) {
      // Keeps the id list non-empty, so the filter is still enabled rather than skipped when no
      // dag is active.
      dagIds.add(-1L); // dummy dag
    }

    Map<String, Object> filterParams = new HashMap<>(2);
    filterParams.put("restrictionDagIds", dagIds);
    // set only one filter.
    if (isEntityUpDownVisible() && filters.contains(DagFilter.UPDOWN)) {
      enableFiltersOnce(DagFilter.UPDOWN.getFilterNames(), filterParams);
    } else if (isEntityDownVisible() && filters.contains(DagFilter.DOWN)) {
      enableFiltersOnce(DagFilter.DOWN.getFilterNames(), filterParams);
    } else if (isEntityUpVisible() && filters.contains(DagFilter.UP)) {
      enableFiltersOnce(DagFilter.UP.getFilterNames(), filterParams);
    }

  }

  /**
   * Disable all dag filters.
   */
  protected void clearDagFilters() {
    Session session = sessionFactory.getCurrentSession();
    for (DagFilter df : DagFilter.values()) {
      for (String filterName : df.getFilterNames()) {
        // Disabling every filter name lets the next setDagFilters enable them again with fresh
        // restrictionDagIds.
        session.disableFilter(filterName);
      }
    }

  }

  /**
   * Clear all dag filters and reset them using the current state.
   */
  protected void resetDagFilters() {
    clearDagFilters();
    setDagFilters();
  }

  /**
   * Get the current session with the given core filters disabled (all of them when null)
   * 
   * @return The current hibernate session
   */
  protected Session currentSessionWithout(CoreFilter... coreFilters) {
    Session session = currentSession();
    // A session obtained this way leaves the named filters disabled. The next currentSession call
    // enables them again with new parameters.
    coreFilters = null == coreFilters ? CoreFilter.values() : coreFilters;
    for (CoreFilter coreFilter : coreFilters) {
      if (coreFilter.isApplicable(entityType)) {
        session.disableFilter(coreFilter.getFilterName());
      }
    }
    return session;
  }

  /**
   * Controls one level of nesting of dagFilter. The resource is linked to the DAO instance that creates it, so the
   * filters of that DAO are reset when the context is set.
   *
   */
  public class DagFilterResource extends DagScope implements AutoCloseable {

    public DagFilterResource() {
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public final HibernateDataAccess<T, PK>.DagFilterResource set(DagContext context) {
      super.set(context);
      // The reset is needed because the filter that is already enabled still holds the previous
      // context's dag ids. The entity type of the enclosing DAO decides which filter is enabled
      // again.
      HibernateDataAccess.this.resetDagFilters();
      return this;
    }

  }

}
