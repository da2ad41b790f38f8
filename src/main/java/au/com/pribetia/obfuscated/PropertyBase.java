package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.util.NameTransformer;

/**
 * Settable property at a creator index; serializeAsField is d under its other name.
 */
public abstract class PropertyBase extends SettableBeanProperty {
    public int index;

    public PropertyBase(String name, JavaType type, ValueCodec typeDeser, NameTransformer nameTransformer) {
        super(name);
    }

    public PropertyBase(PropertyBase src, ValueDeserializer<Object> deser) {
        super(src.name);
        index = src.index;
    }

    public abstract void serializeAsField(JsonParser p, DeserializationContext ctxt, Object bean);

    @Override
    public void d(JsonParser p, DeserializationContext ctxt, Object bean) {
        serializeAsField(p, ctxt, bean);
    }

    /**
     * Reads the value of this property. The copy holds no value reading, so it is not provided.
     */
    public void deserializeAndSet(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserializeAndSet");
    }

    public abstract void setValue(Object instance, Object value);

    public abstract Object getValue();

    public abstract Annotated getMember();

    public abstract PropertyBase withSerializer(ValueDeserializer<Object> deser);
}
