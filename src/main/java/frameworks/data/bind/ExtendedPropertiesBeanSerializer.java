/*
 * Wraps a Jackson BeanSerializer so that each bean is first validated, then has its normal
 * properties written, then gets output from each registered ExtendedPropertiesWriter in list
 * order; the filtered path does the same.
 */
package frameworks.data.bind;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanSerializer;

import java.io.IOException;
import java.util.List;

public class ExtendedPropertiesBeanSerializer<T> extends BeanSerializer {
	
	private List< ExtendedPropertiesWriter<T> > epws;
	private ValidatingSerializer.Validator validator;

	public ExtendedPropertiesBeanSerializer(BeanSerializer bs, List< ExtendedPropertiesWriter<T> > epws) {
		super(bs);
		this.epws = epws;
		// The validator comes from the wrapped serializer only when it implements
		// ValidatingSerializer; otherwise the no-op NONE is used, so validate never needs a null
		// check.
		this.validator = bs instanceof ValidatingSerializer ?
				((ValidatingSerializer)bs).getValidator() : ValidatingSerializer.NONE;
	}

	@Override
	protected void serializeFields(Object bean, JsonGenerator jgen,
										SerializerProvider provider)
											throws IOException, JsonGenerationException {
		validator.validate(bean);
		super.serializeFields(bean, jgen, provider);
		// This runs after the regular properties, so the extended output lands after them, inside
		// the same JSON object.
		writeExtended(bean, jgen);
	}
	
	@Override
	protected void serializeFieldsFiltered(Object bean, JsonGenerator jgen,
											SerializerProvider provider)
												throws IOException, JsonGenerationException {
		validator.validate(bean);
		super.serializeFieldsFiltered(bean, jgen, provider);
		writeExtended(bean, jgen);
	}

	private void writeExtended(Object bean, JsonGenerator jgen) throws IOException, JsonGenerationException {
		for(ExtendedPropertiesWriter<T> epw : epws) {
			epw.writeExtended((T) bean, jgen);
		}
	}

}
