/*
 * Runtime annotation for types, also inherited by subclasses, that names a module (default "MISC")
 * and a text prefix (default empty).
 */
package frameworks.core.i18n.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface I18nParams {
	String module() default "MISC";
	String textPrefix() default "";
}
