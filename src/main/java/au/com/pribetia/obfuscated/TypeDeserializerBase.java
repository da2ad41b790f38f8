package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

/**
 * Base of the type deserializers of a base type. The copy holds no typed reading, so the
 * readers are not provided.
 */
public abstract class TypeDeserializerBase extends TypeDeserializer {
    public TypeDeserializerBase(JavaType baseType, TypeIdResolver idResolver, BeanProperty property,
                          Class<?> defaultImpl) {
    }

    @Override
    public Object deserializeWithType(JsonParser jp, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserializeWithType");
    }

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserialize");
    }

    @Override
    public Object deserializeFromString(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserializeFromString");
    }

    @Override
    public Object deserializeFromNumber(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserializeFromNumber");
    }
}
