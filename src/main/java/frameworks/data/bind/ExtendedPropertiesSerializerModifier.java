/*
 * Keeps a map from bean class to its writers. When Jackson builds a BeanSerializer for a class
 * with writers, it wraps that serializer in an ExtendedPropertiesBeanSerializer.
 */
package frameworks.data.bind;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanSerializer;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedPropertiesSerializerModifier extends BeanSerializerModifier {
	
	private Map<Class<?>, List<ExtendedPropertiesWriter<?>>> epwMap =
		new HashMap< Class<?>, List< ExtendedPropertiesWriter<?> > >();
	
	private void addWriter(Class<?> clazz, ExtendedPropertiesWriter<?> epw) {
		// The list is created on first use. Adding the same writer twice keeps it twice, so it
		// writes twice.
		if(!epwMap.containsKey(clazz))
			epwMap.put(clazz, new ArrayList<ExtendedPropertiesWriter<?>>());
		epwMap.get(clazz).add(epw);
	}
	
	public ExtendedPropertiesSerializerModifier addWriter(ExtendedPropertiesWriter<?> epw) {
		// A writer built with (Animal.class, Dog.class) is stored under both Animal and Dog.
		// Lookup is by exact class, so a Cat bean gets none of its output.
		addWriter(epw.getForClass(), epw);
		// This is null when the writer was built with the one-argument constructor.
		if(epw.getForSubClasses() != null) {
			for(Class<?> sc : epw.getForSubClasses()) {
				addWriter(sc, epw);
			}
		}
		return this;
	}
	
	@Override
	public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
		if(serializer instanceof BeanSerializer && epwMap.containsKey(beanDesc.getBeanClass())) {
			return new ExtendedPropertiesBeanSerializer<Object>(
					(BeanSerializer)serializer, (List)epwMap.get(beanDesc.getBeanClass()));
		} else {
			// Serializers that are not BeanSerializers, and classes with no writers, are left
			// unchanged.
			return super.modifySerializer(config, beanDesc, serializer);
		}
	}

}
