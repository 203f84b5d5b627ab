package frameworks.core.i18n.app;

import frameworks.core.i18n.data.I18nMessage;
import frameworks.core.i18n.data.I18nModule;
import frameworks.core.i18n.data.I18nModuleLocale;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.AbstractMessageSource;

/**
 * Spring message source backed by I18nModule records. Each basename is a module name, and its
 * messages for a locale are cached as Properties. Subclasses supply the two cache maps.
 */
public abstract class ReloadableDBMessageSource extends AbstractMessageSource {
    @Autowired
    private I18nModuleAccess modDb;

    private String defaultMessageText;
    private List<String> basenames = new ArrayList<>(0);
    private boolean fallbackToSystemLocale = true;
    /**
     * A negative value caches forever and resolves through one merged Properties per locale. Zero
     * or more makes per-module entries expire after that many milliseconds, and lookups then walk
     * modules one by one.
     */
    private long cacheMillis = -1L;

    public void setModDb(I18nModuleAccess modDb) {
        this.modDb = modDb;
    }

    public I18nModuleAccess getModDb() {
        return this.modDb;
    }

    /**
     * Set the default message text to represent a missing message rather than
     * a MISSING_ERROR_CODE message.
     */
    public void setDefaultMessageText(String defaultMessage) {
        this.defaultMessageText = defaultMessage;
    }

    public String getDefaultMessageText() {
        return this.defaultMessageText;
    }

    public void setBasenames(List<String> basenames) {
        this.basenames = basenames;
    }

    public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
        this.fallbackToSystemLocale = fallbackToSystemLocale;
    }

    public void setCacheSeconds(int cacheSeconds) {
        // E.g. 60 seconds gives 60000 ms; a negative value keeps caching forever.
        this.cacheMillis = (cacheSeconds * 1000);
    }

    /**
     * Resolve the given code as message String in the given Locale.
     *
     * @param code   the code to lookup up, such as "Customer.name.title".
     * @param locale the Locale to lookup the code for
     * @return the resolved message String, or null if not found
     */
    protected String resolveCodeWithoutArguments(String code, Locale locale) {
        if (this.cacheMillis < 0) {
            PropertiesHolder propHolder = getMergedProperties(locale);
            String result = propHolder.getProperty(code);
            if (result != null) {
                return result;
            }
        }
        else {
            // The first match wins: basenames in configured order and, within each, the most
            // specific locale first.
            for (String moduleName : this.basenames) {
                for (Locale loc : getCandidateLocales(locale)) {
                    I18nModuleLocale modloc = new I18nModuleLocale(moduleName, loc.toString());
                    PropertiesHolder propHolder = getProperties(modloc);
                    String result = propHolder.getProperty(code);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolve the given code as MessageFormat in the given Locale.
     *
     * @param code   the code to lookup up, such as "Customer.name.title".
     * @param locale the Locale to lookup the code for
     * @return the resolved MessageFormat, or null if not found
     */
    protected MessageFormat resolveCode(String code, Locale locale) {
        if (this.cacheMillis < 0) {
            PropertiesHolder propHolder = getMergedProperties(locale);
            // The format is built for the requested locale, not for the candidate locale the text
            // came from.
            MessageFormat result = propHolder.getMessageFormat(code, locale);
            if (result != null) {
                return result;
            }
        }
        else {
            for (String moduleName : this.basenames) {
                for (Locale loc : getCandidateLocales(locale)) {
                    I18nModuleLocale modloc = new I18nModuleLocale(moduleName, loc.toString());
                    PropertiesHolder propHolder = getProperties(modloc);
                    MessageFormat result = propHolder.getMessageFormat(code, locale);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Return a PropertiesHolder that contains the merged message properties of all modules for the locale.
     * Used by both {@link #resolveCode} and {@link #resolveCodeWithoutArguments}.
     */
    protected PropertiesHolder getMergedProperties(Locale locale) {
        // A merged holder is built once per locale and never expires; clearCache and refreshMessage
        // drop it.
        Map<Locale, PropertiesHolder> cachedMergedProperties = getCachedMergedProperties();
        synchronized (cachedMergedProperties) {
            PropertiesHolder mergedHolder = cachedMergedProperties.get(locale);
            if (mergedHolder != null) {
                return mergedHolder;
            }

            Properties mergedProps = new Properties();
            // A version of -1 marks a holder not tied to a module version.
            mergedHolder = new PropertiesHolder(mergedProps, -1L);
            // Read in reverse of the lookup order, so the first basename and the most specific
            // locale overwrite the others, as in resolveCode with a cache timeout.
            List<Locale> candidates = getCandidateLocales(locale);
            for (int b = this.basenames.size() - 1; b >= 0; b--) {
                for (int c = candidates.size() - 1; c >= 0; c--) {
                    I18nModuleLocale modloc = new I18nModuleLocale(this.basenames.get(b), candidates.get(c).toString());
                    PropertiesHolder propHolder = getProperties(modloc);
                    if (propHolder.getProperties() != null) {
                        mergedProps.putAll(propHolder.getProperties());
                    }
                }
            }
            cachedMergedProperties.put(locale, mergedHolder);
            return mergedHolder;
        }
    }

    /**
     * Return the list of Locale instances to use for the given locale.
     * <p>The sequence includes the given locale itself, the locale without variant,
     * the locale without country and variant, and finally the root locale.
     *
     * @param locale the locale to build a list for
     * @return the list of locale instances
     */
    private List<Locale> getCandidateLocales(Locale locale) {
        // E.g. de_CH_x gives de_CH_x, de_CH, de, root, and fr gives fr, root. A locale with no
        // language, country or variant gives only root.
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        List<Locale> locales = new ArrayList<>(4);
        if (variant.length() > 0) {
            locales.add(locale);
        }
        if (country.length() > 0) {
            // When nothing more specific was added, the given locale itself is reused instead of a
            // new instance.
            locales.add(locales.size() == 0 ? locale : new Locale(language, country, ""));
        }
        if (language.length() > 0) {
            locales.add(locales.size() == 0 ? locale : new Locale(language, "", ""));
        }
        locales.add(Locale.ROOT);
        return locales;
    }

    @Override
    protected String getDefaultMessage(String code) {
        // Without configured text, this defers to AbstractMessageSource, which returns the code or
        // null depending on its settings.
        if (this.defaultMessageText == null) {
            return super.getDefaultMessage(code);
        }
        else {
            return this.defaultMessageText;
        }
    }

    /**
     * Get a PropertiesHolder for the given module and locale.
     */
    protected PropertiesHolder getProperties(I18nModuleLocale modloc) {
        Map<I18nModuleLocale, PropertiesHolder> cachedProperties = getCachedProperties();
        synchronized (cachedProperties) {
            PropertiesHolder propHolder = cachedProperties.get(modloc);
            // A negative timestamp means cached forever. Otherwise the entry is fresh while
            // younger than cacheMillis, e.g. with 60000 an entry refreshed 30 s ago is returned as
            // is.
            if (propHolder != null && (propHolder.getRefreshTimestamp() < 0 ||
                            propHolder.getRefreshTimestamp() > (System.currentTimeMillis() - cacheMillis))) {
                return propHolder;
            }

            return refreshProperties(modloc, propHolder);
        }
    }

    /**
     * Refresh the PropertiesHolder for the given module and locale.
     *
     * @param modloc the I18nModuleLocale object which is to be refreshed
     * @param propHolder the current PropertiesHolder for the module
     */
    protected PropertiesHolder refreshProperties(I18nModuleLocale modloc, PropertiesHolder propHolder) {
        // A timestamp of -1 pins the entry when caching forever.
        long refreshTimestamp = (this.cacheMillis < 0) ? -1 : System.currentTimeMillis();

        // The version stays -1 when caching forever, so versions are never compared.
        Long version = -1L;
        // A missing module is created empty so later reads find it, with an empty message map for
        // later writes. The existing holder, or an empty one, is cached, and lookups through an
        // empty holder return null until refreshMessage adds a text to it.
        I18nModule module = modDb.read(modloc);
        if (module == null) {
            module = new I18nModule(modloc);
            module.setMessages(new HashMap<>());
            modDb.write(module);
            propHolder = (propHolder == null) ? new PropertiesHolder(new Properties(), version) : propHolder;
        }
        else {
            if (this.cacheMillis >= 0) {
                // The module version is only checked if caching with timeout.
                version = module.getVersion();
                // An unchanged module version means the cached texts are current, so only the
                // timestamp is renewed and nothing is loaded.
                if (propHolder != null && propHolder.getVersion().equals(version)) {
                    // Re-cache using current refresh timestamp
                    if (logger.isDebugEnabled()) {
                        logger.debug("Re-caching properties for module  [" + modloc.toString() +
                                "] -  hasn't been modified");
                    }
                    propHolder.setRefreshTimestamp(refreshTimestamp);
                    return propHolder;
                }
            }
            try {
                Properties props = loadProperties(modloc);
                propHolder = new PropertiesHolder(props, version);
            }
            catch (Exception ex) {
                // A load failure caches an empty holder, so lookups return null until the entry
                // expires or the cache is cleared.
                propHolder = new PropertiesHolder();
            }
        }

        propHolder.setRefreshTimestamp(refreshTimestamp);
        Map<I18nModuleLocale, PropertiesHolder> cachedProperties = getCachedProperties();
        cachedProperties.put(modloc, propHolder);
        return propHolder;
    }

    /**
     * Load the properties for the given module and locale.
     *
     * @return the Properties for the given module and locale
     * @throws Exception if the module does not exist
     */
    protected Properties loadProperties(I18nModuleLocale modloc) throws Exception {
        Properties props = new Properties();
        I18nModule mod = modDb.read(modloc);
        if (mod != null) {
            //simply map the key that we get in msgs to be in the properties object. A lazy init
            //problem fails the load, so partial texts are not cached as complete.
            for (I18nMessage m : mod.getMessages().values()) {
                props.put(m.getId().getMsgCode(), m.getMsgText());
            }
            return props;
        }
        else {
            // Signals a missing module; refreshProperties catches this and caches an empty holder.
            throw new Exception("no such file");
        }
    }

    /**
     * Clear all resource bundles that are cached by this MessageSource.
     */
    public void clearCache() {
        logger.debug("Clearing entire resource bundle cache");
        // Each map is cleared under its own lock, the same lock that lookups hold.
        Map<I18nModuleLocale, PropertiesHolder> cachedProperties = getCachedProperties();
        synchronized (cachedProperties) {
            cachedProperties.clear();
        }
        Map<Locale, PropertiesHolder> cachedMergedProperties = getCachedMergedProperties();
        synchronized (cachedMergedProperties) {
            cachedMergedProperties.clear();
        }
    }

    /**
     * Clear the resource bundle cache of this MessageSource,
     * including cached bundles that have been linked from
     * a parent MessageSource.
     */
    public void clearCacheIncludingAncestors() {
        clearCache();
        // Only a parent of this same type has caches to clear.
        if (getParentMessageSource() instanceof ReloadableDBMessageSource) {
            ((ReloadableDBMessageSource) getParentMessageSource()).clearCacheIncludingAncestors();
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Update the cached text of the given message, if its module and locale are cached, and drop
     * the merged caches, which are rebuilt from the module entries on the next lookup.
     */
    public void refreshMessage(I18nMessage msg) {
        // Only an already cached module and locale entry is changed. An entry not yet cached loads
        // the new text when first read, and one whose load failed when it is loaded again.
        Map<I18nModuleLocale, PropertiesHolder> cachedProperties = getCachedProperties();
        synchronized (cachedProperties) {
            I18nModuleLocale modloc = new I18nModuleLocale(msg.getId().getModuleName(), msg.getId().getLocale());
            PropertiesHolder propHolder = cachedProperties.get(modloc);
            if (propHolder != null && propHolder.getProperties() != null) {
                propHolder.getProperties().setProperty(msg.getId().getMsgCode(), msg.getMsgText());
                synchronized (propHolder.cachedMessageFormats) {
                    propHolder.cachedMessageFormats.remove(msg.getId().getMsgCode());
                }
            }
        }
        Map<Locale, PropertiesHolder> cachedMergedProperties = getCachedMergedProperties();
        synchronized (cachedMergedProperties) {
            cachedMergedProperties.clear();
        }
    }

    /**
     * Lookups here synchronize on the returned map itself, so it must be the same instance on
     * every call.
     */
    abstract protected Map<I18nModuleLocale, PropertiesHolder> getCachedProperties();

    abstract protected Map<Locale, PropertiesHolder> getCachedMergedProperties();

    /**
     * Holder for caching properties. Stores the module version
     * and the refresh timestamp for change detection.
     */
    protected class PropertiesHolder {
        private Properties properties;
        /**
         * -1 for version and timestamp means no module version and not yet refreshed.
         */
        private Long version = -1L;
        private long refreshTimestamp = -1;
        /**
         * Formats per code and locale, built lazily and kept until the holder is replaced or
         * refreshMessage changes the code's text.
         */
        private final Map<String, Map<Locale, MessageFormat>> cachedMessageFormats = new HashMap<>();


        public PropertiesHolder(Properties properties, Long version) {
            this.properties = properties;
            this.version = version;
        }

        public PropertiesHolder() {
        }

        public Properties getProperties() {
            return this.properties;
        }

        public Long getVersion() {
            return this.version;
        }

        public void setRefreshTimestamp(long refreshTimestamp) {
            this.refreshTimestamp = refreshTimestamp;
        }

        public long getRefreshTimestamp() {
            return this.refreshTimestamp;
        }

        public String getProperty(String code) {
            if (this.properties == null) {
                return null;
            }
            return this.properties.getProperty(code);
        }

        public MessageFormat getMessageFormat(String code, Locale locale) {
            if (this.properties == null) {
                return null;
            }
            // Guards the format cache, which several threads may reach through one shared holder.
            synchronized (this.cachedMessageFormats) {
                Map<Locale, MessageFormat> localeMap = this.cachedMessageFormats.get(code);
                if (localeMap != null) {
                    MessageFormat result = localeMap.get(locale);
                    if (result != null) {
                        return result;
                    }
                }
                String msg = this.properties.getProperty(code);
                if (msg != null) {
                    if (localeMap == null) {
                        localeMap = new HashMap<>();
                        this.cachedMessageFormats.put(code, localeMap);
                    }
                    MessageFormat result = createMessageFormat(msg, locale);
                    localeMap.put(locale, result);
                    return result;
                }
                return null;
            }
        }
    }

    /**
     * Preloads the messages of the configured modules at startup.
     */
    @PostConstruct
    public void preload() throws Exception {
        List<I18nModule> modules = modDb.findModules(this.basenames);
        for (I18nModule m : modules) {
            Hibernate.initialize(m.getMessages());
        }
    }

}
