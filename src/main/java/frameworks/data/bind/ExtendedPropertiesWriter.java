/*
 * Base class for a writer that adds extra JSON to beans of type T. Its class and optional
 * subclasses are the exact bean classes it is registered under.
 */
package frameworks.data.bind;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public abstract class ExtendedPropertiesWriter<T> {
	
	private Class<T> clazz;
	private Class<? extends T>[] subClasses;
	
	public ExtendedPropertiesWriter(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	@SafeVarargs
	public ExtendedPropertiesWriter(Class<T> clazz, Class<? extends T>... subClasses) {
		this.clazz = clazz;
		this.subClasses = subClasses;
	}
	
	/**
	 * Called after the bean's regular properties, while the generator is still inside the bean's
	 * JSON object.
	 */
	abstract public void writeExtended(T obj, JsonGenerator jgen)
		throws IOException, JsonGenerationException;
	
	public Class<T> getForClass() {
		return clazz;
	}
	
	public Class<? extends T>[] getForSubClasses() {
		return subClasses;
	}

}
