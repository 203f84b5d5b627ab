package frameworks.core.i18n.app;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;

import frameworks.TestDb;
import frameworks.core.dag.data.Dag;
import frameworks.core.i18n.data.I18nMessageProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.junit.Test;

public class I18nHibernateEventListenersTest {

  @Test
  public void savedDagGetsItsTextCodeAndItsTextsAreWrittenAndResolved() {
    SessionFactory sf = TestDb.build("listeners");
    I18nModuleAccessHibernateImpl access = new I18nModuleAccessHibernateImpl();
    access.setSessionFactory(sf);
    ReloadableDBMessageSourceSimpleImpl source = new ReloadableDBMessageSourceSimpleImpl();
    source.setModDb(access);
    source.setBasenames(Collections.singletonList("CORE"));
    source.setCacheSeconds(60);
    I18nHibernateEventListeners listeners = new I18nHibernateEventListeners();
    listeners.setI18nAccess(access);
    listeners.setMsgSource(source);
    EventListenerRegistry registry = ((SessionFactoryImplementor) sf).getServiceRegistry().getService(EventListenerRegistry.class);
    registry.appendListeners(EventType.FLUSH_ENTITY, listeners);
    registry.appendListeners(EventType.PRE_INSERT, listeners);
    registry.appendListeners(EventType.PRE_UPDATE, listeners);

    // Cached before the save: the listener updates the cache.
    assertEquals("none", inTx(sf, () -> source.getMessage("Dag.name.1000", null, "none", Locale.FRENCH)));
    Dag dag = new Dag();
    Map<String, String> texts = new HashMap<>();
    texts.put("en", "Head office");
    texts.put("fr", "Siege");
    dag.setName(new I18nMessageProperty());
    dag.getName().setTextMap(texts);
    inTx(sf, () -> sf.getCurrentSession().save(dag));

    String code = "Dag.name." + dag.getId();
    assertEquals(code, dag.getName().getTextCd());
    assertEquals(code, inTx(sf, () -> ((Dag) sf.getCurrentSession().get(Dag.class, dag.getId())).getName().getTextCd()));
    assertEquals("Siege", inTx(sf, () -> source.getMessage(code, null, Locale.FRENCH)));
    assertEquals("Head office", inTx(sf, () -> source.getMessage(code, null, Locale.ENGLISH)));
    sf.close();
  }
}
