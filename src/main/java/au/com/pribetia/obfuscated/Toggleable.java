/*
 * Declares a runtime-retained annotation for methods and fields. It is marked with
 * @JacksonAnnotation so that Jackson recognises it, and it carries a boolean that defaults to
 * true.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Toggleable {
    // Boolean value for default toggle state.
    boolean value() default true;
}
