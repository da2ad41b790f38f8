/*
 * Element-less marker annotation for methods and constructors, retained at runtime and
 * meta-annotated so Jackson treats it as one of its annotations.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodAnnotation {
}
