package au.com.pribetia.obfuscated;

/**
 * Base of the serializers of single values; serializeLong is serialize under another name.
 */
public abstract class StdScalarSerializer<T> extends StdSerializer<T> {
    public StdScalarSerializer(Class<T> handledType) {
        super(handledType);
    }

    @Override
    public void serialize(T value, JsonGenerator gen, SerializerProvider provider) {
        serializeLong(value, gen, provider);
    }

    public void serializeLong(Object value, JsonGenerator gen, SerializerProvider provider) {
        throw new UnsupportedOperationException("serializeLong");
    }
}
