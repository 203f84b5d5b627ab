/*
 * Writes an I18nMessageProperty as a single JSON string: the message the Spring ApplicationContext
 * resolves for textCd in the current thread's locale. textMap is not written. When
 * StringUtil.isEmpty reports textCd empty, JSON null is written instead. The context comes in
 * through ApplicationContextAware when Spring creates the bean, and serialize needs it to be set
 * first.
 */
package frameworks.core.i18n.rest;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import frameworks.core.i18n.data.I18nMessageProperty;
import frameworks.core.lang.StringUtil;

import java.io.IOException;
import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class I18nMessagePropertySerializer extends StdSerializer<I18nMessageProperty> implements ApplicationContextAware {

	private ApplicationContext appCtx;
	
	public I18nMessagePropertySerializer() {
		super(I18nMessageProperty.class);
	}

	@Override
	public void serialize(I18nMessageProperty value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonGenerationException {
		String textCd = value.getTextCd();
		if (StringUtil.isEmpty(textCd)) {
			jgen.writeNull();
		} else {
			// locale of the current thread
			Locale locale = LocaleContextHolder.getLocale();
			// textCd also acts as the default message, so an unknown code such as "a.b" is written
			// as "a.b"; the null argument means no placeholders are filled.
			jgen.writeString(appCtx.getMessage(textCd, null, textCd, locale));
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext appCtx) throws BeansException {
		this.appCtx = appCtx;
	}

}
