package au.com.pribetia.obfuscated;

import java.lang.reflect.Type;

/**
 * Turns a Java type into a JavaType; b is the same call under its short name.
 */
public abstract class HandlerFactory {
    public abstract JavaType forType(Type type, TypeResolver bindings);

    public JavaType b(Type type, TypeResolver bindings) {
        return forType(type, bindings);
    }
}
