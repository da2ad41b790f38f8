package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JacksonAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime annotation for classes, carrying a list of names and an ignore-unknown flag.
 */
@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TypeAliases
{
    /**
     * Names listed for the annotated type; empty by default.
     */
    public String[] value() default {};

    /**
     * Whether unknown names are ignored; false by default.
     */
    public boolean ignoreUnknown() default false;
}
