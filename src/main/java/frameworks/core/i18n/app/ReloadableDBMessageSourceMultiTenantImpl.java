/*
 * Keeps the parent message source's two caches separately for each tenant, choosing the tenant
 * from the current thread's TenantContext on every call. Both overrides look up the map for the
 * current tenant code and create an empty one the first time that tenant is seen. So whatever the
 * parent stores goes into the calling tenant's own maps. The caller's thread must already hold a
 * tenant context when the parent reads its caches. preload is overridden to do nothing.
 */
package frameworks.core.i18n.app;

import frameworks.core.i18n.data.I18nModuleLocale;
import frameworks.security.authentication.TenantContext;
import frameworks.security.authentication.TenantContextHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ReloadableDBMessageSourceMultiTenantImpl extends ReloadableDBMessageSource {
	// storage for configurations, per tenant
	private ConcurrentMap<String, Map<I18nModuleLocale, PropertiesHolder>> tenantCachedProperties;
	// storage for merged configurations, per tenant
	private ConcurrentMap<String, Map<Locale, PropertiesHolder>> tenantCachedMergedProperties;

	public ReloadableDBMessageSourceMultiTenantImpl() {
		tenantCachedProperties = new ConcurrentHashMap<String, Map<I18nModuleLocale, PropertiesHolder>>();
		tenantCachedMergedProperties = new ConcurrentHashMap<String, Map<Locale, PropertiesHolder>>();
	}

	@Override
	protected Map<I18nModuleLocale, PropertiesHolder> getCachedProperties() {
		TenantContext tc = TenantContextHolder.getContext();
		// A null code makes the following get throw NullPointerException, because
		// ConcurrentHashMap rejects null keys.
		String tenantCd = tc.getCd();
		Map<I18nModuleLocale, PropertiesHolder> cachedProperties = tenantCachedProperties.get(tenantCd);
		if (cachedProperties == null) {
			cachedProperties = new HashMap<I18nModuleLocale, PropertiesHolder>();
			// If two threads race on a new tenant, putIfAbsent lets only one map in, and the loser
			// switches to the winner's map so both share it.
			Map<I18nModuleLocale, PropertiesHolder> _cachedProperties = tenantCachedProperties.putIfAbsent(tenantCd, cachedProperties);
			if (_cachedProperties != null) {
				cachedProperties = _cachedProperties;
			}
		}
		return cachedProperties;
	}

	@Override
	protected Map<Locale, PropertiesHolder> getCachedMergedProperties() {
		TenantContext tc = TenantContextHolder.getContext();
		String tenantCd = tc.getCd();
		Map<Locale, PropertiesHolder> cachedMergedProperties = tenantCachedMergedProperties.get(tenantCd);
		if (cachedMergedProperties == null) {
			cachedMergedProperties = new HashMap<Locale, PropertiesHolder>();
			// Same race handling as for the raw cache: the map already stored wins over the one
			// just built.
			Map<Locale, PropertiesHolder> _cachedMergedProperties = tenantCachedMergedProperties.putIfAbsent(tenantCd, cachedMergedProperties);
			if (_cachedMergedProperties != null) {
				cachedMergedProperties = _cachedMergedProperties;
			}
		}
		return cachedMergedProperties;
	}

	@Override
	public void preload() throws Exception {
		// do nothing
	}
}
