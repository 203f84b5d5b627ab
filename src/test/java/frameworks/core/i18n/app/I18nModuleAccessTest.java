/*
 * Exercises I18nModuleAccessHibernateImpl on a fresh database per test: writes messages for module
 * APP in several locales through each write method, copies them to new codes, and checks counts
 * per locale, module lookups and the texts resolved for the thread's locale. Locales are compared
 * as strings such as en, fr and en_US.
 */
package frameworks.core.i18n.app;

import static frameworks.TestDb.inTx;
import static org.junit.Assert.assertEquals;

import frameworks.TestDb;
import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageCount;
import frameworks.core.i18n.data.I18nMessageId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;

public class I18nModuleAccessTest {

  /**
   * A new factory per instance, so each test starts with an empty database.
   */
  private final SessionFactory sf = TestDb.build("modules");
  private final I18nModuleAccessHibernateImpl access = new I18nModuleAccessHibernateImpl();

  @After
  public void close() {
    // Resets the locale set during the test so it doesn't reach other tests on this thread.
    LocaleContextHolder.resetLocaleContext();
    sf.close();
  }

  /**
   * A TreeMap keyed by locale string gives a sorted, stable toString for the assertions.
   */
  private static Map<String, Long> counts(List<I18nMessageCount> counts) {
    Map<String, Long> map = new TreeMap<>();
    for (I18nMessageCount c : counts) {
      map.put(c.getLocale(), c.getCnt());
    }
    return map;
  }

  private List<String> texts(String... codes) {
    List<String> texts = new ArrayList<>();
    for (I18nMessage m : access.findMessagesByCode(Arrays.asList(codes))) {
      // Each entry reads locale:code=text and the list is sorted, so the expected lists don't
      // depend on query order.
      texts.add(m.getId().getLocale() + ":" + m.getId().getMsgCode() + "=" + m.getMsgText());
    }
    Collections.sort(texts);
    return texts;
  }

  @Test
  public void writesAndFindsModulesAndMessages() {
    access.setSessionFactory(sf);
    inTx(sf, () -> {
      assertEquals("Save", access.writeMessage("APP", Locale.ENGLISH, "save", "Save").getMsgText());
      Map<String, String> fr = new HashMap<>();
      fr.put("save", "Enregistrer");
      fr.put("cancel", "Annuler");
      access.writeMessages("APP", Locale.FRENCH, fr);
      // The list form adds save with text Save! under the locale key given in the id.
      access.writeMessages(Collections.singletonList(new I18nMessage(new I18nMessageId("APP", "", "save"), "Save!")));
      // en_US is stored as its own locale and is counted apart from en below.
      access.isoWriteMessages(Collections.singletonList(new I18nMessage(new I18nMessageId("APP", "en_US", "cancel"), "Cancel it")));
      access.writeMessage(new I18nMessage(new I18nMessageId("APP", "en", "cancel"), "Cancel"));
      // The default message lands under en, as texts("ok") shows, and outside module APP, since
      // APP's counts below leave it out.
      return access.writeDefaultMessage("ok", "OK");
    });
    inTx(sf, () -> {
      I18nMessage source = access.findMessagesByCode(Collections.singleton("save")).get(0);
      // Copies each message with code save to code store in the same locale: three rows, one per
      // locale that has save.
      assertEquals(3, access.writeMessageCopies(Collections.singletonMap("save", "store")).size());
      // The message found before the copy still has code save, so copying does not rename the
      // source.
      assertEquals("save", source.getId().getMsgCode());
      assertEquals(Arrays.asList(":save=Save!", ":store=Save!", "en:save=Save", "en:store=Save", "fr:save=Enregistrer",
          "fr:store=Enregistrer"), texts("save", "store"));
      assertEquals(Arrays.asList("en:ok=OK"), texts("ok"));

      // A null criteria counts every code of APP per locale: en and fr each hold save, store and
      // cancel, giving 3.
      assertEquals("{=2, en=3, en_US=1, fr=3}", counts(access.findMessageCounts("APP", (DetachedCriteria) null)).toString());
      // A projected subquery of codes starting with s limits the count to save and store.
      DetachedCriteria saveCodes = DetachedCriteria.forClass(I18nMessage.class)
          .add(Restrictions.like("id.msgCode", "s%")).setProjection(Projections.property("id.msgCode"));
      assertEquals("{=2, en=2, fr=2}", counts(access.findMessageCounts("APP", saveCodes)).toString());
      // The string form counts only code cancel.
      assertEquals("{en=1, en_US=1, fr=1}", counts(access.findMessageCounts("APP", "cancel")).toString());

      // Five module locales exist in all, four of them in APP; NONE matches nothing.
      assertEquals(5, access.findModules().size());
      assertEquals(4, access.findModules(Arrays.asList("APP", "NONE")).size());
      // findModules(String) maps each locale to its module locale, whose messages are keyed by
      // code.
      assertEquals("Cancel", access.findModules("APP").get("en").getMessages().get("cancel").getMsgText());

      // With thread locale en_US, the lookup prefers en_US and then en: cancel comes from en_US as
      // Cancel it, and save and store from en as Save rather than Save!.
      LocaleContextHolder.setLocale(Locale.US);
      Map<String, String> inModule = access.findMessagesInModule("APP");
      assertEquals("{cancel=Cancel it, save=Save, store=Save}", new TreeMap<>(inModule).toString());
      return null;
    });
  }
}
