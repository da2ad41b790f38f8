package au.com.pribetia.obfuscated;

/**
 * Reads a value of type T.
 */
public interface ValueDeserializer<T> {
    T deserialize(JsonParser p, DeserializationContext ctxt);
}
