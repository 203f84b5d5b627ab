/*
 * Composite key of module name and locale string, used as the id of I18nModule and as the base
 * class of I18nMessageId. The fields are protected, so the subclass can read them directly in its
 * own equality and hash. Either field may be null, and two nulls match.
 */
package frameworks.core.i18n.data;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class I18nModuleLocale implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * i18n module
	 */
	protected String moduleName;
	protected String locale;

	public I18nModuleLocale() {
		super();
	}

	public I18nModuleLocale(String moduleName, String locale) {
		this.locale = locale;
		this.moduleName = moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public int hashCode() {
		// Two null fields give a hash of 0; a subclass that adds fields has to override this and
		// equals, as I18nMessageId does.
		return Objects.hashCode(moduleName) ^ Objects.hashCode(locale);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof I18nModuleLocale && Objects.equals(moduleName, ((I18nModuleLocale)obj).moduleName)
				&& Objects.equals(locale, ((I18nModuleLocale)obj).locale));
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("moduleName", moduleName).append("locale", locale).toString();
	}
}
