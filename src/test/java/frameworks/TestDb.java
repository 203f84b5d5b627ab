/*
 * Turns a name into a fresh Hibernate configuration and SessionFactory over its own H2 database,
 * loaded with the library's mappings plus any extra ones and with the schema created on start, and
 * runs work in a transaction of the thread's current session.
 */
package frameworks;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/** Builds each SessionFactory over a new in-memory H2 database in MSSQLServer mode, as a caller would. */
public final class TestDb {

  /** The library's mapping resources. */
  public static final String[] MAPPINGS = {
      "frameworks/access/filters.hbm.xml",
      "frameworks/core/data/LookSystemProperty.hbm.xml",
      "frameworks/core/dag/data/Dag.hbm.xml",
      "frameworks/security/oauth2/data/tokens.hbm.xml",
      "frameworks/core/i18n/data/i18n.hbm.xml",
      "frameworks/security/security.hbm.xml" };

  /**
   * Counter appended to the name, so each call gets its own database even for a repeated name: two
   * calls with access, as the first in the JVM, give access1 and access2.
   */
  private static final AtomicInteger DATABASES = new AtomicInteger();

  private TestDb() {
  }

  public static Configuration configuration(String name, String... extraMappings) {
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
    // NON_KEYWORDS=VALUE lets a column named value be used, and the thread session context binds
    // getCurrentSession to the calling thread.
    Configuration cfg = new Configuration()
        .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
        .setProperty("hibernate.connection.url", "jdbc:h2:mem:" + name + DATABASES.incrementAndGet() + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1")
        .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
        .setProperty("hibernate.hbm2ddl.auto", "create")
        .setProperty("hibernate.current_session_context_class", "thread");
    for (String mapping : MAPPINGS) {
      cfg.addResource(mapping);
    }
    for (String mapping : extraMappings) {
      cfg.addResource(mapping);
    }
    return cfg;
  }

  @SuppressWarnings("deprecation")
  public static SessionFactory build(String name, String... extraMappings) {
    return configuration(name, extraMappings).buildSessionFactory();
  }

  /** Runs the work in a transaction of the thread's current session. */
  public static <R> R inTx(SessionFactory sf, Supplier<R> work) {
    // Opens the thread's current session if none is bound; with the thread session context, commit
    // or rollback closes it, so each inTx starts with an empty session.
    Transaction tx = sf.getCurrentSession().beginTransaction();
    try {
      R result = work.get();
      tx.commit();
      return result;
    } catch (RuntimeException | Error e) {
      tx.rollback();
      throw e;
    }
  }
}
