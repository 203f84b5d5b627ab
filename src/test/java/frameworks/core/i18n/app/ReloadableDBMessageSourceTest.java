/*
 * Tests the database-backed message source against a fresh database holding the "APP" module in
 * root, German and Swiss German. The @Before fixture writes the texts, source() wires each source
 * under test to the shared access object, and message() runs every lookup inside a transaction.
 * The tests cover locale fallback, caching until clearCache or a version-driven reread,
 * refreshMessage, per-tenant caches, preload, and modules that appear during a lookup. setText
 * edits rows with raw SQL, so it changes text without going through writeMessage.
 */
package frameworks.core.i18n.app;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import frameworks.TestDb;
import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageId;
import frameworks.core.i18n.data.I18nModule;
import frameworks.core.i18n.data.I18nModuleLocale;
import frameworks.security.authentication.TenantContext;
import frameworks.security.authentication.TenantContextHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.hibernate.Hibernate;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReloadableDBMessageSourceTest {

  /**
   * Has both a language and a country, so a lookup can fall back from de_CH to de and then to
   * ROOT.
   */
  private static final Locale DE_CH = new Locale("de", "CH");
  /**
   * Each test instance builds its own "messages" database, and close() shuts it after every test.
   */
  private final SessionFactory sf = TestDb.build("messages");
  private final I18nModuleAccessHibernateImpl access = new I18nModuleAccessHibernateImpl();

  @Before
  public void writeMessages() {
    access.setSessionFactory(sf);
    // Only greeting exists in all three locales, title only in German and bye only at root, so
    // each fallback level can be seen. The last write's result is returned because inTx takes a
    // value-returning lambda.
    inTx(sf, () -> {
      access.writeMessage("APP", Locale.ROOT, "greeting", "Hello {0}");
      access.writeMessage("APP", Locale.ROOT, "bye", "Bye");
      access.writeMessage("APP", Locale.GERMAN, "greeting", "Hallo {0}");
      access.writeMessage("APP", Locale.GERMAN, "title", "Titel");
      return access.writeMessage("APP", DE_CH, "greeting", "Gruezi {0}");
    });
  }

  @After
  public void close() {
    // The tenant is bound to the thread, so it is cleared here to keep eachTenantHasItsOwnCache
    // from leaking its tenant into later tests.
    TenantContextHolder.clearContext();
    sf.close();
  }

  /**
   * Generic so that callers keep the concrete subclass type and can still call its own setters,
   * such as setCacheSeconds.
   */
  private <T extends ReloadableDBMessageSource> T source(T source) {
    source.setModDb(access);
    source.setBasenames(Collections.singletonList("APP"));
    return source;
  }

  private String message(ReloadableDBMessageSource source, String code, Locale locale, Object... args) {
    // getMessage reads through the current Hibernate session, so every lookup needs an open
    // transaction.
    return inTx(sf, () -> source.getMessage(code, args, locale));
  }

  private void setText(String locale, String code, String text) {
    // The locale column holds strings such as "de_CH", with "" for root, as the tenant test shows.
    inTx(sf, () -> sf.getCurrentSession().createSQLQuery("update i18n_message set msg_text = :text where locale = :locale and msg_code = :code")
        .setParameter("text", text).setParameter("locale", locale).setParameter("code", code).executeUpdate());
  }

  @Test
  public void cachingForeverFallsBackThroughLocalesUntilCleared() {
    ReloadableDBMessageSourceSimpleImpl source = source(new ReloadableDBMessageSourceSimpleImpl());
    // This text comes back for a code that no locale in the chain holds, as the "unknown"
    // assertion shows.
    source.setDefaultMessageText("??");
    assertEquals("Gruezi Anna", message(source, "greeting", DE_CH, "Anna"));
    assertEquals("Titel", message(source, "title", DE_CH));
    // bye exists only at root, so this lookup falls from de_CH through de to ROOT.
    assertEquals("Bye", message(source, "bye", DE_CH));
    assertEquals("Hallo Anna", message(source, "greeting", Locale.GERMAN, "Anna"));
    assertEquals("??", message(source, "unknown", DE_CH));

    inTx(sf, () -> access.writeMessage("APP", DE_CH, "greeting", "Sali {0}"));
    // With no cacheSeconds set, the new de_CH text stays hidden until clearCache empties the
    // cache.
    assertEquals("Gruezi Anna", message(source, "greeting", DE_CH, "Anna"));
    source.clearCache();
    assertEquals("Sali Anna", message(source, "greeting", DE_CH, "Anna"));
  }

  @Test
  public void cacheSecondsRereadsOnlyModulesWhoseVersionChanged() {
    ReloadableDBMessageSourceSimpleImpl source = source(new ReloadableDBMessageSourceSimpleImpl());
    // With 0 seconds, every lookup checks the module versions again.
    source.setCacheSeconds(0);
    assertEquals("Gruezi Anna", message(source, "greeting", DE_CH, "Anna"));
    assertEquals("Titel", message(source, "title", DE_CH));

    setText("de_CH", "greeting", "Hoi {0}");
    // The raw SQL update leaves the module version as it was, so the cached text still wins.
    assertEquals("Gruezi Anna", message(source, "greeting", DE_CH, "Anna"));
    // Patches the cached de entry directly. It shows at DE_CH because de_CH has no title and falls
    // back to de.
    source.refreshMessage(new I18nMessage(new I18nMessageId("APP", "de", "title"), "Neu"));
    assertEquals("Neu", message(source, "title", DE_CH));

    // Writing to the de_CH module changes its version, so the next lookup rereads it. That reread
    // also brings in the "Hoi" text set earlier by SQL.
    inTx(sf, () -> access.writeMessage("APP", DE_CH, "title", "Titel CH"));
    assertEquals("Hoi Anna", message(source, "greeting", DE_CH, "Anna"));
    assertEquals("Titel CH", message(source, "title", DE_CH));
  }

  @Test
  public void eachTenantHasItsOwnCache() {
    ReloadableDBMessageSourceMultiTenantImpl source = source(new ReloadableDBMessageSourceMultiTenantImpl());
    TenantContextHolder.setContext(new TenantContext("A"));
    assertEquals("Bye", message(source, "bye", Locale.ROOT));
    // Tenant A has already cached "Bye". Tenant B starts with its own empty cache, so it reads the
    // changed row.
    setText("", "bye", "Ciao");
    assertEquals("Bye", message(source, "bye", Locale.ROOT));
    TenantContextHolder.setContext(new TenantContext("B"));
    assertEquals("Ciao", message(source, "bye", Locale.ROOT));
  }

  @Test
  public void refreshedTextReachesLookupsWithAndWithoutArguments() {
    ReloadableDBMessageSourceSimpleImpl timed = source(new ReloadableDBMessageSourceSimpleImpl());
    timed.setCacheSeconds(60);
    // Runs the same steps on a source that caches until cleared and on one with a 60-second
    // period.
    for (ReloadableDBMessageSource source : Arrays.asList(source(new ReloadableDBMessageSourceSimpleImpl()), timed)) {
      assertEquals("Gruezi Anna", message(source, "greeting", DE_CH, "Anna"));
      // Without arguments the pattern comes back unformatted. The refreshed pattern must then
      // reach both this path and the formatting path.
      assertEquals("Gruezi {0}", message(source, "greeting", DE_CH));
      source.refreshMessage(new I18nMessage(new I18nMessageId("APP", "de_CH", "greeting"), "Moin {0}"));
      assertEquals("Moin {0}", message(source, "greeting", DE_CH));
      assertEquals("Moin Anna", message(source, "greeting", DE_CH, "Anna"));
    }
  }

  @Test
  public void preloadLoadsTheMessagesOfTheBasenameModules() throws Exception {
    ReloadableDBMessageSourceSimpleImpl source = source(new ReloadableDBMessageSourceSimpleImpl());
    // The transaction is opened by hand rather than through inTx, so the session stays open while
    // the module collections are checked for initialization.
    sf.getCurrentSession().beginTransaction();
    source.preload();
    for (I18nModule module : access.findModules(Collections.singletonList("APP"))) {
      assertTrue(module.getId().toString(), Hibernate.isInitialized(module.getMessages()));
    }
    sf.getCurrentSession().getTransaction().commit();
  }

  @Test
  public void aModuleCreatedByALookupTakesAWriteInTheSameTransaction() {
    ReloadableDBMessageSourceSimpleImpl source = source(new ReloadableDBMessageSourceSimpleImpl());
    // NOPE has no rows, so the Italian lookup returns its default "-".
    source.setBasenames(Arrays.asList("APP", "NOPE"));
    assertEquals("dopo", inTx(sf, () -> {
      // The test expects the module created by this lookup not to block the write to the same
      // module later in this transaction.
      assertEquals("-", source.getMessage("later", null, "-", Locale.ITALIAN));
      return access.writeMessage("NOPE", Locale.ITALIAN, "later", "dopo").getMsgText();
    }));
    // The cache still holds the empty result from the lookup, so it is cleared before the written
    // text can be read.
    source.clearCache();
    assertEquals("dopo", message(source, "later", Locale.ITALIAN));
  }

  @Test
  public void refreshMessageSkipsAModuleWhoseLoadFailed() {
    ReloadableDBMessageSourceSimpleImpl source = source(new ReloadableDBMessageSourceSimpleImpl());
    source.setBasenames(Arrays.asList("APP", "NOPE"));
    assertEquals("-", inTx(sf, () -> {
      // An empty NOPE/it module is written just before the lookup in the same transaction. The
      // lookup must still return the default.
      access.write(new I18nModule(new I18nModuleLocale("NOPE", "it")));
      return source.getMessage("later", null, "-", Locale.ITALIAN);
    }));
    // Refreshing into that module must neither throw nor break later lookups: bye in Italian still
    // falls back to root.
    source.refreshMessage(new I18nMessage(new I18nMessageId("NOPE", "it", "later"), "dopo"));
    assertEquals("Bye", message(source, "bye", Locale.ITALIAN));
  }
}
