/*
 * Tests the i18n Hibernate listeners on a fresh database per test: saving a Dag whose name holds
 * texts per language gives the name a code, writes the texts as messages of module CORE and makes
 * them resolvable through a cached message source. A second test checks that a later change of the
 * texts and the version bumps of the module locale are committed together with the entity.
 */
package frameworks.core.i18n.app;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;

import frameworks.TestDb;
import frameworks.core.dag.data.Dag;
import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageId;
import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.core.i18n.data.I18nModuleLocale;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class I18nHibernateEventListenersTest {

  /**
   * Built per test instance, so each test gets its own database and listeners; close shuts the
   * factory after.
   */
  private final SessionFactory sf = TestDb.build("listeners");
  private final I18nModuleAccessHibernateImpl access = new I18nModuleAccessHibernateImpl();
  private final ReloadableDBMessageSourceSimpleImpl source = new ReloadableDBMessageSourceSimpleImpl();

  @Before
  public void registerListeners() {
    access.setSessionFactory(sf);
    source.setModDb(access);
    source.setBasenames(Collections.singletonList("CORE"));
    // Loaded texts stay cached for 60 seconds, longer than a test runs, so any new text seen must
    // come from the listeners' updates.
    source.setCacheSeconds(60);
    I18nHibernateEventListeners listeners = new I18nHibernateEventListeners();
    // The listeners write through the same access and update the same source that the test reads
    // from.
    listeners.setI18nAccess(access);
    listeners.setMsgSource(source);
    // Listeners are appended to the factory's event registry, so they run for every session of sf.
    EventListenerRegistry registry = ((SessionFactoryImplementor) sf).getServiceRegistry().getService(EventListenerRegistry.class);
    // One object serves flush entity, pre insert and pre update events.
    registry.appendListeners(EventType.FLUSH_ENTITY, listeners);
    registry.appendListeners(EventType.PRE_INSERT, listeners);
    registry.appendListeners(EventType.PRE_UPDATE, listeners);
  }

  @After
  public void close() {
    sf.close();
  }

  /**
   * Keys are language tags; the name has texts but no code, which the listeners fill in.
   */
  private Dag saveDag(String en, String fr) {
    Dag dag = new Dag();
    Map<String, String> texts = new HashMap<>();
    texts.put("en", en);
    texts.put("fr", fr);
    dag.setName(new I18nMessageProperty());
    dag.getName().setTextMap(texts);
    // The saved object is returned after commit, so its id and name code can be checked.
    inTx(sf, () -> sf.getCurrentSession().save(dag));
    return dag;
  }

  @Test
  public void savedDagGetsItsTextCodeAndItsTextsAreWrittenAndResolved() {
    // Cached before the save: the listener updates the cache.
    assertEquals("none", inTx(sf, () -> source.getMessage("Dag.name.1000", null, "none", Locale.FRENCH)));
    Dag dag = saveDag("Head office", "Siege");

    // Code is entity name, property name and id: for id 5 it would be Dag.name.5.
    String code = "Dag.name." + dag.getId();
    assertEquals(code, dag.getName().getTextCd());
    assertEquals(code, inTx(sf, () -> ((Dag) sf.getCurrentSession().get(Dag.class, dag.getId())).getName().getTextCd()));
    // Each locale resolves to its own text from the map.
    assertEquals("Siege", inTx(sf, () -> source.getMessage(code, null, Locale.FRENCH)));
    assertEquals("Head office", inTx(sf, () -> source.getMessage(code, null, Locale.ENGLISH)));
  }

  @Test
  public void changedTextsAndModuleVersionsReachTheDatabaseInTheSameCommit() {
    // An unknown-code lookup runs before the version is read; that version is the baseline for the
    // counts below.
    assertEquals("none", inTx(sf, () -> source.getMessage("other", null, "none", Locale.FRENCH)));
    I18nModuleLocale fr = new I18nModuleLocale("CORE", "fr");
    long created = inTx(sf, () -> access.read(fr).getVersion());
    Dag dag = saveDag("Head office", "Siege");
    // One save adding a French text raises the version of fr by exactly one.
    assertEquals(created + 1, (long) inTx(sf, () -> access.read(fr).getVersion()));

    inTx(sf, () -> {
      // A new property with only a French text replaces the name; the message under the existing
      // code is updated, as the next assertion reads.
      I18nMessageProperty name = new I18nMessageProperty();
      name.setTextMap(Collections.singletonMap("fr", "Siege social"));
      ((Dag) sf.getCurrentSession().get(Dag.class, dag.getId())).setName(name);
      return null;
    });
    I18nMessageId id = new I18nMessageId(fr, "Dag.name." + dag.getId());
    assertEquals("Siege social", inTx(sf, () -> ((I18nMessage) sf.getCurrentSession().get(I18nMessage.class, id)).getMsgText()));
    // The second change bumps the version once more in that same commit, to created + 2.
    assertEquals(created + 2, (long) inTx(sf, () -> access.read(fr).getVersion()));
  }
}
