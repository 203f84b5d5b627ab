/*
 * Builds an in-memory database, stores English and French texts for two codes of module SHOP in
 * one transaction, then reads them back through a database-backed message source for each locale,
 * including a code that has no text. Every database step runs inside inTx because the access works
 * through the session factory's current session.
 */
package example;

import static frameworks.TestDb.inTx;

import frameworks.TestDb;
import frameworks.core.i18n.app.I18nModuleAccessHibernateImpl;
import frameworks.core.i18n.app.ReloadableDBMessageSourceSimpleImpl;

import java.util.Collections;
import java.util.Locale;

import org.hibernate.SessionFactory;

/** Writes messages in two locales to the database and prints them resolved through the message source. */
public class Example {

  public static void main(String[] args) {
    SessionFactory sf = TestDb.build("example");
    I18nModuleAccessHibernateImpl access = new I18nModuleAccessHibernateImpl();
    access.setSessionFactory(sf);
    inTx(sf, () -> {
      // Four writes in one transaction: two codes times two locales, all in module SHOP.
      access.writeMessage("SHOP", Locale.ENGLISH, "cart.title", "Your cart");
      access.writeMessage("SHOP", Locale.ENGLISH, "cart.items", "{0} items in your cart");
      access.writeMessage("SHOP", Locale.FRENCH, "cart.title", "Votre panier");
      return access.writeMessage("SHOP", Locale.FRENCH, "cart.items", "{0} articles dans votre panier");
    });

    ReloadableDBMessageSourceSimpleImpl messages = new ReloadableDBMessageSourceSimpleImpl();
    messages.setModDb(access);
    // Only module SHOP is searched for codes.
    messages.setBasenames(Collections.singletonList("SHOP"));
    messages.setDefaultMessageText("(no text)");
    for (Locale locale : new Locale[] { Locale.ENGLISH, Locale.FRENCH }) {
      // The source reads through access, which is bound to sf, so each locale's lookups run inside
      // their own transaction.
      inTx(sf, () -> {
        System.out.println(locale + ": cart.title = " + messages.getMessage("cart.title", null, locale));
        // The argument 3 fills the {0} placeholder of the stored text, giving for example 3 items
        // in your cart.
        System.out.println(locale + ": cart.items = " + messages.getMessage("cart.items", new Object[] { 3 }, locale));
        System.out.println(locale + ": cart.unknown = " + messages.getMessage("cart.unknown", null, locale));
        return null;
      });
    }
    sf.close();
  }
}
