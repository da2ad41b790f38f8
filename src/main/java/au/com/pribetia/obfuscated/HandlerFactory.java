package au.com.pribetia.obfuscated;

import java.lang.reflect.Type;

/**
 * Turns a Java type into a JavaType.
 */
public abstract class HandlerFactory {
    public abstract JavaType forType(Type type, TypeResolver bindings);
}
