package au.com.pribetia.obfuscated;

public abstract class ContainerSerializerBase<T> extends TypedHandlerBase<T> {
    public ContainerSerializerBase(Class<T> paramClass) {
        super(paramClass);
    }

    /**
     * For serializers whose handled class isn't exactly T; contextual is passed on unchanged.
     */
    public ContainerSerializerBase(Class<?> paramClass, boolean contextual) {
        super(paramClass, contextual);
    }

    /**
     * Subclasses return a copy that uses the given type serializer; its type may differ from T.
     */
    public abstract ContainerSerializerBase<?> _withValueTypeSerializer(TypeSerializer vts);
}
