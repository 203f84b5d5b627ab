/*
 * Reads an I18nMessageProperty from JSON in one of two forms. A scalar becomes a one-entry textMap
 * under the root locale's string key, and anything else is read as a map from string to string.
 * textCd is never set here. An object that turns out null or empty gives null rather than a
 * property.
 */
package frameworks.core.i18n.rest;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.SimpleType;

import frameworks.core.i18n.data.I18nMessageProperty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class I18nMessagePropertyDeserializer extends StdDeserializer<I18nMessageProperty> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Key under which a text given without any locale is stored.
	 */
	private static final String ROOT_LOCALE = Locale.ROOT.toString();
	
	public I18nMessagePropertyDeserializer() {
		super(I18nMessageProperty.class);
	}

	@Override
	public I18nMessageProperty deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		I18nMessageProperty r = null;
		// For example, "Hello" becomes a map with one entry, "Hello" under ROOT_LOCALE; numbers
		// and booleans are scalars too and are kept in their string form.
		if (jp.getCurrentToken().isScalarValue()) {
			Map<String, String> results = new HashMap<>(1);
			results.put(ROOT_LOCALE, jp.getValueAsString());
			r = new I18nMessageProperty();
			r.setTextMap(results);
		} else {
			// Asks the context for Jackson's own deserializer for Map<String,String>, so the usual
			// map rules and mapper settings apply.
			JsonDeserializer<Object> mapDeserializer = ctxt.findRootValueDeserializer(MapType.construct(Map.class, SimpleType.construct(String.class),
					SimpleType.construct(String.class)));
			Map<String, String> results = (Map<String, String>) mapDeserializer.deserialize(jp, ctxt);
			// isEmpty covers both a null result and {}, so neither one produces a property.
			if (CollectionUtils.isEmpty(results)) {
				return null;
			}
			r = new I18nMessageProperty();
			r.setTextMap(results);
		}
		return r;
	}

}
