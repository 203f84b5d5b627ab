/*
 * Extends the module-and-locale key with a message code, so one key names a single message.
 * Equality needs all three fields to match and the other object to be an I18nMessageId as well.
 */
package frameworks.core.i18n.data;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class I18nMessageId extends I18nModuleLocale {
	private static final long serialVersionUID = 1L;

	private String msgCode;

	public I18nMessageId() {
		super();
	}

	/**
	 * Copies module and locale out of modLoc; a null modLoc throws NullPointerException.
	 */
	public I18nMessageId(I18nModuleLocale modLoc, String msgCode) {
		super(modLoc.getModuleName(), modLoc.getLocale());
		this.msgCode = msgCode;
	}

	public I18nMessageId(String moduleName, String locale, String msgCode) {
		super(moduleName, locale);
		this.msgCode = msgCode;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	@Override
	public int hashCode() {
		// A null field adds 0 to the XOR, which agrees with Objects.equals treating two nulls as
		// equal.
		return Objects.hashCode(msgCode) ^ Objects.hashCode(moduleName) ^ Objects.hashCode(locale);
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof I18nMessageId && Objects.equals(msgCode, ((I18nMessageId)obj).msgCode)
				&& Objects.equals(moduleName, ((I18nMessageId)obj).moduleName)
				&& Objects.equals(locale, ((I18nMessageId)obj).locale));
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("moduleName", moduleName).append("locale", locale).append("msgCode", msgCode).toString();
	}
}
