package au.com.pribetia.obfuscated;

/**
 * Base of the standard serializers; a subclass overrides serialize and serializeWithType as it
 * needs them.
 */
public abstract class StdSerializer<T> {
    /**
     * handledType is not kept.
     */
    public StdSerializer(Class<T> handledType) {
    }

    /**
     * Both methods always throw, so a subclass that writes values must override the one it uses.
     */
    public void serialize(T value, JsonGenerator gen, SerializerProvider provider) {
        throw new UnsupportedOperationException("serialize");
    }

    public void serializeWithType(T value, JsonGenerator gen, SerializerProvider provider,
                                  TypeSerializer typeSer) {
        throw new UnsupportedOperationException("serializeWithType");
    }
}
