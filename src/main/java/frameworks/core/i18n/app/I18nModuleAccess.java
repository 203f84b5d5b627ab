/*
 * Data access for i18n modules keyed by I18nModuleLocale, adding message writes and message, count
 * and module queries to the generic DataAccess operations. The Hibernate implementation sends
 * every message write through writeMessage(I18nMessage).
 */
package frameworks.core.i18n.app;

import frameworks.access.DataAccess;
import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageCount;
import frameworks.core.i18n.data.I18nModule;
import frameworks.core.i18n.data.I18nModuleLocale;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

public interface I18nModuleAccess extends DataAccess<I18nModule,I18nModuleLocale> {

    /**
     * Keys are existing message codes and values are the codes for the copies; the Hibernate
     * implementation copies each stored message found under a key.
     */
    List<I18nMessage> writeMessageCopies(Map<String,String> msgCodes);

    I18nMessage writeMessage(I18nMessage msg);

    I18nMessage writeDefaultMessage(String msgCode, String msgText);

    I18nMessage writeMessage(String moduleName, Locale locale, String msgCode, String msgText);

    void writeMessages(String moduleName, Locale locale, Map<String,String> msgTexts);

    void writeMessages(Collection<I18nMessage> msgs);
    /**
     * I18nHibernateEventListeners calls this during a flush to store the texts it collected from
     * an entity.
     */
    void isoWriteMessages(Collection<I18nMessage> msgs);

    List<I18nMessage> findMessagesByCode(Collection<String> msgCodes);

    List<I18nMessageCount> findMessageCounts(String moduleCd, DetachedCriteria cq);

    List<I18nMessageCount> findMessageCounts(String moduleCd, String msgCode);

    List<I18nModule> findModules(List<String> moduleName);

    List<I18nModule> findModules();

    Map<String,String> findMessagesInModule(String moduleCd);
}
