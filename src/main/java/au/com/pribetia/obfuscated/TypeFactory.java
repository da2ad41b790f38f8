package au.com.pribetia.obfuscated;

import java.lang.reflect.Type;

/**
 * Turns a Java type into a JavaType.
 */
public abstract class TypeFactory {
    /**
     * bindings give the actual types for the type variables that appear in type.
     */
    public abstract JavaType forType(Type type, TypeResolver bindings);
}
