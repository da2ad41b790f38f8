package au.com.pribetia.obfuscated;

/**
 * Base of the standard serializers. serialize and b are one method under two names, as are
 * serializeWithType and c: a subclass overrides either name, and the other forwards to it.
 */
public abstract class StdSerializer<T> {
    public StdSerializer(Class<T> handledType) {
    }

    public void serialize(T value, JsonGenerator gen, SerializerProvider provider) {
        b(value, gen, provider);
    }

    public void b(T value, JsonGenerator gen, SerializerProvider provider) {
        throw new UnsupportedOperationException("b");
    }

    public void serializeWithType(T value, JsonGenerator gen, SerializerProvider provider,
                                  TypeSerializer typeSer) {
        c(value, gen, provider, typeSer);
    }

    public void c(T value, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer) {
        throw new UnsupportedOperationException("c");
    }
}
