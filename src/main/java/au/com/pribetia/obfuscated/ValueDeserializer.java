package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

/**
 * Reads a value of type T.
 */
public interface ValueDeserializer<T> {
    T deserialize(JsonParser p, DeserializationContext ctxt);
}
