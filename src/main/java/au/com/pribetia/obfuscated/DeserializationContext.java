package au.com.pribetia.obfuscated;

/**
 * Context of one read; builds the exceptions for bad input (i) and failed instantiation (d).
 */
public abstract class DeserializationContext {
    public abstract Throwable i(String message);

    public abstract Throwable d(Class<?> instClass, Exception cause);
}
