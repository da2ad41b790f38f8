package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationConfig;

/**
 * A deserializer that finds the deserializers it delegates to once the config is known.
 */
public interface ResolvableDeserializer {
    /**
     * Looks up the deserializers it needs from the provider, using config.
     */
    void resolve(DeserializationConfig config, DeserializerProvider provider);
}
