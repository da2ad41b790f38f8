package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

import java.util.Date;

/**
 * Base of the standard deserializers. _parseBooleanPrimitive and _parseDate read a boolean and a
 * date; the copy holds no token reading, so they and deserialize are not provided.
 */
public abstract class StdDeserializer {
    /**
     * valueClass is not kept.
     */
    public StdDeserializer(Class<?> valueClass) {
    }

    /**
     * These three methods always throw UnsupportedOperationException, so any of them called on a
     * subclass must be overridden there.
     */
    public Object deserialize(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserialize");
    }

    public boolean _parseBooleanPrimitive(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("_parseBooleanPrimitive");
    }

    public Date _parseDate(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("_parseDate");
    }
}
