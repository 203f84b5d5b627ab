/*
 * Round-trips I18nMessageProperty through Jackson. The serializer resolves a code through the
 * application context's message source in the LocaleContextHolder locale. The deserializer turns a
 * bare string, or an object keyed by locale, into a text map.
 */
package frameworks.core.i18n.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import frameworks.core.i18n.data.I18nMessageProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.StaticApplicationContext;

public class I18nMessagePropertyJsonTest {

  @After
  public void resetLocale() {
    // The locale is bound to the thread, so the French locale set by the test is reset here.
    LocaleContextHolder.resetLocaleContext();
  }

  @Test
  public void writesTheTextOfTheThreadsLocaleAndReadsTextsBack() throws Exception {
    StaticApplicationContext appCtx = new StaticApplicationContext();
    appCtx.getStaticMessageSource().addMessage("greeting", Locale.FRENCH, "bonjour");
    appCtx.getStaticMessageSource().addMessage("greeting", Locale.ENGLISH, "hello");
    // The context must be refreshed before it serves messages to the serializer.
    appCtx.refresh();
    I18nMessagePropertySerializer serializer = new I18nMessagePropertySerializer();
    serializer.setApplicationContext(appCtx);
    ObjectMapper om = new ObjectMapper().registerModule(new SimpleModule()
        .addSerializer(I18nMessageProperty.class, serializer)
        .addDeserializer(I18nMessageProperty.class, new I18nMessagePropertyDeserializer()));

    LocaleContextHolder.setLocale(Locale.FRENCH);
    // An unknown code is written as the code itself, and a property without a code is written as
    // null.
    assertEquals("[\"bonjour\",\"unknown.code\",null]", om.writeValueAsString(Arrays.asList(
        new I18nMessageProperty("greeting"), new I18nMessageProperty("unknown.code"), new I18nMessageProperty())));

    // A bare string lands under the "" key, while an object keeps its locale keys. An empty object
    // reads as null.
    assertEquals(Collections.singletonMap("", "salut"), om.readValue("\"salut\"", I18nMessageProperty.class).getTextMap());
    assertEquals(Collections.singletonMap("fr", "salut"), om.readValue("{\"fr\":\"salut\"}", I18nMessageProperty.class).getTextMap());
    assertNull(om.readValue("{}", I18nMessageProperty.class));
  }
}
