package au.com.pribetia.obfuscated;

import java.util.Date;

/**
 * Base of the standard deserializers. deserialize and b are one method under two names: a
 * subclass overrides either, and the other forwards to it; a TokenParser is read as any parser.
 * i and j read a boolean and a date; the copy holds no token reading, so they are not provided.
 */
public abstract class StdDeserializer {
    public StdDeserializer(Class<?> valueClass) {
    }

    public Object deserialize(JsonParser p, DeserializationContext ctxt) {
        return b(p, ctxt);
    }

    public Object deserialize(TokenParser p, DeserializationContext ctxt) {
        return deserialize((JsonParser) p, ctxt);
    }

    public Object b(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("b");
    }

    public boolean i(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("i");
    }

    public Date j(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("j");
    }
}
