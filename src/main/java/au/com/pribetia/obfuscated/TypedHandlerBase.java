package au.com.pribetia.obfuscated;

/**
 * Base of the handlers of values of type T.
 */
public abstract class TypedHandlerBase<T> {
    public TypedHandlerBase(Class<T> handledType) {
    }

    /**
     * Takes a Class<?> for types that cannot be written as Class<T>. The boolean only tells this
     * overload apart from the first.
     */
    public TypedHandlerBase(Class<?> handledType, boolean dummy) {
    }
}
