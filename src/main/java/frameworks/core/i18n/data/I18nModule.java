/*
 * One module's messages for one locale, identified by an I18nModuleLocale and carrying a version
 * and a string-keyed map of messages. Equality and hash use only the id, so version and messages
 * do not affect them. toString leaves out the messages.
 */
package frameworks.core.i18n.data;

import frameworks.data.AbstractData;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class I18nModule extends AbstractData<I18nModuleLocale> {
	private static final long serialVersionUID = 1L;
	private I18nModuleLocale id;
	private Long version;

	// setter & getter wrap bellow
	private Map<String, I18nMessage> messages;

	/**
	 * Leaves id, version and messages all null until the setters run.
	 */
	public I18nModule() {
		// do nothing
	}

	public I18nModule(I18nModuleLocale id) {
		this.id = id;
	}

	public void setId(I18nModuleLocale id) {
		this.id = id;
	}

	@Override
	public I18nModuleLocale getId() {
		return id;
	}

	public void setMessages(Map<String, I18nMessage> messages) {
		this.messages = messages;
	}

	public Map<String, I18nMessage> getMessages() {
		return messages;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		// Two modules without an id compare equal.
		return obj == this || (obj instanceof I18nModule && Objects.equals(id, ((I18nModule)obj).id));
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, TO_STRING_STYLE)
			.append("id", id)
			.append("version", version)
			.toString();
	}
}
