/*
 * Gives the parent message source one pair of cache maps, built once in the constructor and shared
 * by every caller regardless of tenant.
 */
package frameworks.core.i18n.app;

import frameworks.core.i18n.data.I18nModuleLocale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReloadableDBMessageSourceSimpleImpl extends ReloadableDBMessageSource {
	// storage for configurations
	private final Map<I18nModuleLocale, PropertiesHolder> cachedProperties;
	// storage for merged configurations
	private final Map<Locale, PropertiesHolder> cachedMergedProperties;
	
	public ReloadableDBMessageSourceSimpleImpl() {
		cachedProperties = new HashMap<I18nModuleLocale, PropertiesHolder>();
		cachedMergedProperties = new HashMap<Locale, PropertiesHolder>();
	}
	
	/**
	 * Returns the same instance each time, so entries the parent adds persist across calls.
	 */
	@Override
	protected Map<I18nModuleLocale, PropertiesHolder> getCachedProperties() {
		return cachedProperties;
	}

	@Override
	protected Map<Locale, PropertiesHolder> getCachedMergedProperties() {
		return cachedMergedProperties;
	}

}
