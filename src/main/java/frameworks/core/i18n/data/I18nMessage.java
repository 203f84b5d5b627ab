/*
 * One message text, identified by an I18nMessageId (module, locale and code) and linked back to
 * the I18nModule that owns it. Equality and hash use only the id, so two messages with the same id
 * but different texts are equal. The id and module fields are marked JsonIgnore, which leaves
 * msgText as the part exposed to JSON.
 */
package frameworks.core.i18n.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import frameworks.data.AbstractData;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class I18nMessage extends AbstractData<I18nMessageId> {
	private static final long serialVersionUID = 1L;

	@JsonIgnore
	private I18nMessageId id;

	// setter & getter wrap bellow
	@JsonIgnore
	private I18nModule module;
	private String msgText;

	public I18nMessage() {
		super();
	}

	public I18nMessage(I18nMessageId id) {
		setId(id);
	}

	public I18nMessage(I18nMessageId id, String msgText) {
		this(id);
		this.msgText = msgText;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		// A null id matches only another null id, so all messages without an id compare equal to
		// each other.
		return obj == this || (obj instanceof I18nMessage && Objects.equals(id, ((I18nMessage)obj).id));
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, TO_STRING_STYLE)
			.append("id", id)
			.append("msgText", msgText)
			.toString();
	}

	@Override
	public I18nMessageId getId() {
		return id;
	}

	public void setId(I18nMessageId id) {
		this.id = id;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setModule(I18nModule module) {
		this.module = module;
	}

	public I18nModule getModule() {
		return module;
	}

}
