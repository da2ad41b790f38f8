/*
 * Runtime-retained method annotation, meta-annotated with JacksonAnnotation so Jackson treats it
 * as one of its own, carrying a single string value.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NamedMethod
{
    /**
     * Name to use; empty by default.
     */
    public String value() default "";
}
