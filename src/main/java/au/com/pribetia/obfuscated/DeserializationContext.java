package au.com.pribetia.obfuscated;

/**
 * Context of one read; builds the exceptions for bad input and failed instantiation.
 */
public abstract class DeserializationContext {
    public abstract Throwable mappingException(String message);

    public abstract Throwable instantiationException(Class<?> instClass, Exception cause);
}
