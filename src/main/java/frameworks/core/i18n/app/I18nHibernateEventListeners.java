package frameworks.core.i18n.app;

import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nMessageId;
import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.core.i18n.data.I18nModuleLocale;
import frameworks.core.i18n.data.I18nParams;
import frameworks.core.lang.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.hibernate.HibernateException;
import org.hibernate.action.spi.BeforeTransactionCompletionProcess;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.event.spi.FlushEntityEvent;
import org.hibernate.event.spi.FlushEntityEventListener;
import org.hibernate.event.spi.PreInsertEvent;
import org.hibernate.event.spi.PreInsertEventListener;
import org.hibernate.event.spi.PreUpdateEvent;
import org.hibernate.event.spi.PreUpdateEventListener;
import org.hibernate.tuple.entity.EntityMetamodel;
import org.hibernate.type.Type;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * Keeps I18nMessageProperty values of entities annotated with I18nParams in step with stored
 * messages. It fills in missing text codes and writes the translated texts for each locale.
 */
public class I18nHibernateEventListeners implements FlushEntityEventListener, PreInsertEventListener, PreUpdateEventListener {
    private static final long serialVersionUID = 1L;
    private I18nModuleAccess i18nAccess;
    private ReloadableDBMessageSource msgSource;
    /**
     * Sessions with one more flush already queued, so a flush of many entities queues only one.
     * The queued flush takes its session out first, so texts it writes queue another.
     */
    private final Set<SessionImplementor> sessionsToFlush = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    @Override
    public void onFlushEntity(FlushEntityEvent evt) throws HibernateException {
        Object obj = evt.getEntity();
        I18nParams i18nParams = obj.getClass().getAnnotation(I18nParams.class);
        if (i18nParams == null) {
            return;
        }

        // If the entity is not new, and its dirty status is valid, and there is
        // no dirty data, then there is no need to check the data
        if (!evt.getEntityEntry().isExistsInDatabase()
            || !evt.isDirtyCheckPossible()
            || evt.getDirtyProperties() != null) {

            // Property names, property types and evt.getPropertyValues() share one index, so i
            // selects the same property in all three.
            EntityMetamodel mm = evt.getEntityEntry().getPersister().getEntityMetamodel();
            String[] propertyNames = mm.getPropertyNames();
            Type[] propertyTypes = mm.getPropertyTypes();
            Collection<I18nMessage> msgs = new ArrayList<>();

            for (int i = 0; i < propertyTypes.length; i++) {
                if (I18nMessageProperty.class.equals(propertyTypes[i].getReturnedClass())) {
                    I18nMessageProperty i18nMsg = (I18nMessageProperty) evt.getPropertyValues()[i];
                    if (i18nMsg == null) {
                        continue;
                    }
                    if (StringUtil.isEmpty(i18nMsg.getTextCd())) {
                        // generate a text code from the prefix, property name and entity id
                        String textPrefix = StringUtil.toNotEmptyString(i18nParams.textPrefix(), obj.getClass().getSimpleName());
                        // The entity id must already be assigned at flush time. E.g. prefix Order,
                        // property title and id 42 give Order.title.42.
                        i18nMsg.setTextCd(textPrefix + "." + propertyNames[i] + "." + evt.getEntityEntry().getId().toString());
                    }
                    if (CollectionUtils.isEmpty(i18nMsg.getTextMap())) {
                        continue;
                    }
                    for (Map.Entry<String,String> kv : i18nMsg.getTextMap().entrySet()) {
                        // Each text map key is used as the locale string. With i18nParams.module()
                        // it makes the message id; writing the message creates a missing module.
                        I18nModuleLocale module = new I18nModuleLocale(i18nParams.module(), kv.getKey());
                        msgs.add(new I18nMessage(new I18nMessageId(module, i18nMsg.getTextCd()), kv.getValue()));
                    }
                }
            }
            // Messages are written together after the loop. Each is then pushed into the message
            // source cache so lookups see the new text without a reload. This flush has already
            // chosen the entities it writes, so the modules and messages changed here are flushed
            // once more before the transaction completes.
            if (msgs.size() > 0) {
                i18nAccess.isoWriteMessages(msgs);
                for (I18nMessage msg : msgs) {
                    msgSource.refreshMessage(msg);
                }
                if (sessionsToFlush.add(evt.getSession())) {
                    evt.getSession().getActionQueue().registerProcess((BeforeTransactionCompletionProcess) session -> {
                        sessionsToFlush.remove(session);
                        session.flush();
                    });
                }
            }
        }
    }

    @Override
    public boolean onPreInsert(PreInsertEvent evt) {
        // Runs before the row is built so the state Hibernate inserts carries the text code.
        syncState(evt.getEntity(), evt.getPersister().getEntityMetamodel(), evt.getState());
        return false;       //allow the native insert to proceed
    }

    @Override
    public boolean onPreUpdate(PreUpdateEvent evt) {
        syncState(evt.getEntity(), evt.getPersister().getEntityMetamodel(), evt.getState());
        return false;       //allow the native update to proceed
    }

    /**
     * Copies the text code from the entity's bean property into the state snapshot when the
     * snapshot value lacks one. The code set during flush is on the entity's object, and the state
     * array may hold a different instance. The getter must be named after the Hibernate property
     * name.
     */
    private void syncState(Object entity, EntityMetamodel mm, Object[] state) {
        try {
            I18nParams i18nParams = entity.getClass().getAnnotation(I18nParams.class);
            if (i18nParams == null) {
                return;
            }

            String[] propertyNames = mm.getPropertyNames();
            Type[] propertyTypes = mm.getPropertyTypes();

            for (int i = 0; i < propertyTypes.length; i++) {
                if (I18nMessageProperty.class.equals(propertyTypes[i].getReturnedClass())) {
                    I18nMessageProperty i18nMsg = (I18nMessageProperty) state[i];
                    if (i18nMsg != null && StringUtil.isEmpty(i18nMsg.getTextCd())) {
                        //the state value has no code set, so copy it from the entity's bean property
                        I18nMessageProperty entityI18nMsg =
                                (I18nMessageProperty) BeanUtils.getPropertyDescriptor(entity.getClass(), propertyNames[i])
                                        .getReadMethod().invoke(entity);
                        i18nMsg.setTextCd(entityI18nMsg.getTextCd());
                    }
                }
            }
        } catch (InvocationTargetException | IllegalAccessException eee) {
            // Reflection failures are rethrown unchecked so the insert or update is aborted.
            throw new HibernateException(eee);
        }
    }

    public void setI18nAccess(I18nModuleAccess i18nAccess) {
        this.i18nAccess = i18nAccess;
    }

    public void setMsgSource(ReloadableDBMessageSource msgSource) {
        this.msgSource = msgSource;
    }
}
