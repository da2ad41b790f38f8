package au.com.pribetia.obfuscated;

public abstract class ContextualDeserializerBase<T> extends TypedHandlerBase<T> {
    public ContextualDeserializerBase(Class<T> paramClass) {
        super(paramClass);
    }

    public ContextualDeserializerBase(Class<?> paramClass, boolean contextual) {
        super(paramClass, contextual);
    }

    /**
     * Subclasses return a deserializer for the payload, whose type may differ from T.
     */
    public abstract ContextualDeserializerBase<?> createContextual(Payload payload);
}
