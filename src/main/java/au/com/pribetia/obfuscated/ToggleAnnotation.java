/*
 * Deprecated runtime Jackson annotation for types, methods and fields with a single boolean
 * element, so a bare @ToggleAnnotation reads as true.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JacksonAnnotation
@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface ToggleAnnotation
{
	public boolean value() default true;
}
