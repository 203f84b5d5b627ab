/*
 * A text code plus a string-keyed map of texts, used as a JSON-facing value. Auto-detection is
 * switched off for fields, getters and setters, so Jackson sees only the annotated textCd and
 * textMap. The rest package's serializer writes the resolved text for textCd, and its deserializer
 * fills only textMap. Equality, hash and toString use only textCd.
 */
package frameworks.core.i18n.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.StandardToStringStyle;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class I18nMessageProperty implements Serializable {
	
	/**
	 * Default StandardToStringStyle, used only by toString below.
	 */
	protected static final ToStringStyle TO_STRING_STYLE = new StandardToStringStyle();

	private static final long serialVersionUID = 1L;
	
	@JsonProperty
	private String textCd;
	@JsonDeserialize
	private Map<String, String> textMap;

	public I18nMessageProperty() {}
	
	public I18nMessageProperty(String textCd) {
		this.textCd = textCd;
	}
	
	/**
	 * The copy shares the source's textMap instance, so a change to that map shows in both
	 * objects.
	 */
	public I18nMessageProperty(I18nMessageProperty copy) {
		this.textCd = copy.getTextCd();
		this.textMap = copy.textMap;
	}

	@Override
	public boolean equals(Object other) {
		// textMap is ignored, so properties with the same code but different texts are equal.
		return this == other || (other instanceof I18nMessageProperty && Objects.equals(getTextCd(), ((I18nMessageProperty) other).getTextCd()));
	}

	@Override
	public int hashCode() {
		return Objects.hash(getTextCd());
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, TO_STRING_STYLE).append("textCd", getTextCd()).toString();
	}

	public String getTextCd() {
		return textCd;
	}

	public void setTextCd(String textCd) {
		this.textCd = textCd;
	}

	public Map<String, String> getTextMap() {
		return textMap;
	}

	public void setTextMap(Map<String, String> textMap) {
		this.textMap = textMap;
	}
}
