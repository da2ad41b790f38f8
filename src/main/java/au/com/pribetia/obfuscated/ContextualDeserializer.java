package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationConfig;

/**
 * T is the type of value the returned deserializer produces.
 */
public interface ContextualDeserializer<T> {
    /**
     * Creates a deserializer for the given property.
     */
    ValueDeserializer<T> createContextual(DeserializationConfig config, BeanProperty property);
}
