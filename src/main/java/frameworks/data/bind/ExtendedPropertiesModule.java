/*
 * A Jackson module that installs one shared ExtendedPropertiesSerializerModifier; addWriter
 * forwards each writer to it and returns this for chaining.
 */
package frameworks.data.bind;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;

public class ExtendedPropertiesModule extends Module {
	
	private String name = "ExtendedPropertiesModule";
	private Version version = new Version(1, 0, 0, null, null, null);
	private ExtendedPropertiesSerializerModifier epsm = new ExtendedPropertiesSerializerModifier();
	
	@Override
	public String getModuleName() {
		return name;
	}
	
	@Override
	public Version version() {
		return version;
	}

	@Override
	public void setupModule(SetupContext context) {
		context.addBeanSerializerModifier(epsm);
	}
	
	public ExtendedPropertiesModule addWriter(ExtendedPropertiesWriter<?> epw) {
		// The modifier reads its map whenever a serializer is built, so this writer affects only
		// serializers built after it is added.
		epsm.addWriter(epw);
		return this;
	}
	
}
