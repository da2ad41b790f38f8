/*
 * Subclasses write a value of T to a generator, either plainly or with type information from a
 * TypeSerializer.
 */
package au.com.pribetia.obfuscated;

/**
 * Writes values of type T.
 */
public abstract class ValueSerializer<T> {
    public abstract void serialize(T value, JsonGenerator gen, SerializerProvider provider);

    public abstract void serializeWithType(T value, JsonGenerator gen, SerializerProvider provider,
                                           TypeSerializer typeSer);
}
