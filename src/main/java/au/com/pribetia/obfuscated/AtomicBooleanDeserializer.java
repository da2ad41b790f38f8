package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Builds a new AtomicBoolean from the value _parseBooleanPrimitive returns for this parser.
 */
public class AtomicBooleanDeserializer extends StdDeserializer {
    public AtomicBooleanDeserializer() {
        super(AtomicBoolean.class);
    }

    @Override
    public Object deserialize(JsonParser element, DeserializationContext deserializationContext) {
        return new AtomicBoolean(_parseBooleanPrimitive(element, deserializationContext));
    }
}
