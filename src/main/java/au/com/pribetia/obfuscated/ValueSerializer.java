package au.com.pribetia.obfuscated;

/**
 * Writes values of type T; b and c are serialize and serializeWithType under their short names.
 */
public abstract class ValueSerializer<T> {
    public abstract void serialize(T value, JsonGenerator gen, SerializerProvider provider);

    public abstract void serializeWithType(T value, JsonGenerator gen, SerializerProvider provider,
                                           TypeSerializer typeSer);

    public void b(T value, JsonGenerator gen, SerializerProvider provider) {
        serialize(value, gen, provider);
    }

    public void c(T value, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer) {
        serializeWithType(value, gen, provider, typeSer);
    }
}
