/*
 * Stores and queries i18n modules and their messages through the current Hibernate session, each
 * module keyed by module name and locale string. Every write path ends in
 * writeMessage(I18nMessage), which finds or creates the message's module, puts the message into
 * the module's message map under its code and merges the module. The merged module's map entry is
 * what it returns. The bulk, copy and convenience writes only build messages and loop into it.
 * Queries use HQL lists, criteria projections that count messages per locale, and a chain of
 * module reads that layers texts for the current user's locale.
 */
package frameworks.core.i18n.app;

import frameworks.access.HibernateDataAccess;
import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageCount;
import frameworks.core.i18n.data.I18nMessageId;
import frameworks.core.i18n.data.I18nModule;
import frameworks.core.i18n.data.I18nModuleLocale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.springframework.beans.BeanUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public class I18nModuleAccessHibernateImpl extends HibernateDataAccess<I18nModule,I18nModuleLocale> implements I18nModuleAccess {
    private static final String DEFAULT_MODULE = "MISC";

    public I18nModuleAccessHibernateImpl(Class<I18nModule> dataClass) {
        super(dataClass);
    }

    public I18nModuleAccessHibernateImpl() {
        super(I18nModule.class);
    }

    @Override
    public List<I18nMessage> writeMessageCopies(Map<String, String> msgCodes) {
        // Returns matches from every module and locale, so one code can yield several source
        // messages.
        List<I18nMessage> srcMsgs = findMessagesByCode(msgCodes.keySet());
        List<I18nMessage> newMsgs = new ArrayList<>(srcMsgs.size());
        for (I18nMessage m : srcMsgs) {
            I18nMessage newMsg = new I18nMessage();
            // Spring's copy is shallow, so the copy keeps the source's module reference and
            // writeMessage skips its module lookup; the id is replaced next.
            BeanUtils.copyProperties(m, newMsg);
            newMsg.setId(new I18nMessageId(m.getId(), msgCodes.get(m.getId().getMsgCode())));
            newMsgs.add(newMsg);
        }
        // Each copy is written separately through writeMessage.
        writeMessages(newMsgs);
        return newMsgs;
    }

    @Override
    public void writeMessages(Collection<I18nMessage> msgs) {
        for (I18nMessage m : msgs) {
            // Each message gets its own module lookup and merge.
            writeMessage(m);
        }
    }

    @Override
    public void isoWriteMessages(Collection<I18nMessage> msgs) {
        //by default, simply write the messages
        //    classes that extend this may choose an isolation capability that fits their needs
        writeMessages(msgs);
    }

    @Override
    public void writeMessages(String moduleName, Locale locale, Map<String, String> msgTexts) {
        // Keys are message codes and values their texts, all under the one module and locale.
        for (Map.Entry<String,String> msg : msgTexts.entrySet()) {
            writeMessage(moduleName, locale, msg.getKey(), msg.getValue());
        }
    }

    @Override
    public I18nMessage writeMessage(String moduleName, Locale locale, String msgCode, String msgText) {
        // The locale becomes its toString form, so Locale("en", "US") is stored as en_US.
        I18nMessage msg = new I18nMessage(new I18nMessageId(moduleName, locale.toString(), msgCode));
        msg.setMsgText(msgText);
        return writeMessage(msg);
    }

    @Override
    public I18nMessage writeDefaultMessage(String msgCode, String msgText) {
        // Locale.ENGLISH gives en, so the message lands in module MISC for en.
        return writeMessage(DEFAULT_MODULE, Locale.ENGLISH, msgCode, msgText);
    }

    /**
     * Attaches the message to its module and merges the module into the hibernate session
     * @param msg message to be written
     * @return the merged message
     */
    @Override
    public I18nMessage writeMessage(I18nMessage msg) {
        Session s = currentSession();
        I18nModule mod = msg.getModule();

        // Step 1: Will assign the module to the message.
        if (mod == null) {
            // The message id serves as the module key, since read takes an I18nModuleLocale.
            I18nModuleLocale modId = msg.getId();
            mod = read(modId);          // Retrieve module from database
            if (mod == null) {          // If module does not exist in database, it will be created
                // Step 3 puts into getMessages(), so a new module needs a map.
                mod = new I18nModule(modId);
                mod.setMessages(new HashMap<>());
            }
        }

        // Step 2: Recreate the message object so it can be changed in memory
        if (s.contains(msg)) {
            // The copy below is not tracked by the session; the caller's object is evicted but not
            // changed.
            s.evict(msg);
            I18nMessage editMsg = new I18nMessage();
            BeanUtils.copyProperties(msg, editMsg);
            msg = editMsg;
        }
        // Step 3: link message and module, then merge the module
        msg.setModule(mod);
        // The map is keyed by message code, so a message with the same code in this module is
        // replaced.
        mod.getMessages().put(msg.getId().getMsgCode(), msg);
        // Merge returns the managed module, which can be a different object from mod.
        mod = (I18nModule) s.merge(mod);

        // The result comes from the managed module's map, not from msg.
        return mod.getMessages().get(msg.getId().getMsgCode());
    }

    @Override
    public List<I18nMessage> findMessagesByCode(Collection<String> msgCodes) {
        // The code is matched in every module and locale.
        Query qry = currentSession().createQuery("from I18nMessage where id.msgCode in ( :msgcodes )")
                .setParameterList("msgcodes", msgCodes);
        return qry.list();
    }

    @Override
    public List<I18nModule> findModules(List<String> moduleNames) {
        Query qry = currentSession().createQuery("from I18nModule where id.moduleName in ( :modnames )")
                .setParameterList("modnames", moduleNames);
        return qry.list();
    }

    public Map<String,I18nModule> findModules(String moduleName) {
        // Module ids are name plus locale, so each locale string appears once; modules for en and
        // fr give keys en and fr.
        List<I18nModule> results = findModules(Collections.singletonList(moduleName));
        Map<String,I18nModule> map = new HashMap<>(results.size());
        for (I18nModule m : results) {
            map.put(m.getId().getLocale(), m);
        }
        return map;
    }

    @Override
    public List<I18nModule> findModules() {
        return findAll();
    }

    @Override
    public List<I18nMessageCount> findMessageCounts(String moduleName, DetachedCriteria cq) {
        // Counts are limited to one module; a non-null cq further restricts the codes to those it
        // selects.
        Criteria mQuery = currentSession().createCriteria(I18nMessage.class)
                .add(Restrictions.eq("id.moduleName", moduleName));
        if (cq != null) {
            mQuery.add(Subqueries.propertyIn("id.msgCode", cq));
        }
        return findMessageCount(mQuery);
    }

    @Override
    public List<I18nMessageCount> findMessageCounts(String moduleName, String msgCode) {
        // With a single code, each locale count is at most one.
        Criteria mQuery = currentSession().createCriteria(I18nMessage.class)
                .add(Restrictions.eq("id.moduleName", moduleName))
                .add(Restrictions.eq("id.msgCode", msgCode));
        return findMessageCount(mQuery);
    }

    private List<I18nMessageCount> findMessageCount(Criteria mQuery) {
        ProjectionList agg = Projections.projectionList();
        // The aliases cnt and locale must match I18nMessageCount properties for the bean
        // transformer.
        agg.add(Projections.count("id.msgCode").as("cnt"));
        // A module with three en messages and two fr messages yields rows (en, 3) and (fr, 2).
        agg.add(Projections.groupProperty("id.locale").as("locale"));
        mQuery.setProjection(agg);
        return mQuery.setResultTransformer(new AliasToBeanResultTransformer(I18nMessageCount.class)).list();
    }

    @Override
    public Map<String,String> findMessagesInModule(String moduleCd) {
        Locale userLocale = LocaleContextHolder.getLocale();
        ArrayList<Locale> locales = new ArrayList<>(3);
        // Locales run from least to most specific so later puts overwrite earlier ones.
        locales.add(new Locale(""));
        String languageCd = userLocale.getLanguage();
        if (languageCd != null) {
            locales.add(new Locale(languageCd));
            String countryCd = userLocale.getCountry();
            if (countryCd != null) {
                locales.add(new Locale(languageCd, countryCd));
                String variantCd = userLocale.getVariant();
                if (variantCd != null) {
                    // For a user locale en_US the reads go through the root, en and en_US, so a
                    // code in en_US beats one in en.
                    locales.add(new Locale(languageCd, countryCd, variantCd));
                }
            }
        }
        Map<String,String> keyVal = new HashMap<>();
        for (Locale locale : locales) {
            // A locale with no module reads as null and is skipped.
            I18nModule module = read(new I18nModuleLocale(moduleCd, locale.toString()));
            if (module != null) {
                for (Map.Entry<String,I18nMessage> e : module.getMessages().entrySet()) {
                    // Only codes and texts are kept; the module and locale of each text are
                    // dropped.
                    keyVal.put(e.getKey(), e.getValue().getMsgText());
                }
            }
        }
        return keyVal;
    }
}
