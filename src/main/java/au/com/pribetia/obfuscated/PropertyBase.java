package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.util.NameTransformer;

/**
 * Settable property at a creator index.
 */
public abstract class PropertyBase extends SettableBeanProperty {
    /**
     * Position of this property among the creator's arguments; set after construction.
     */
    public int index;

    public PropertyBase(String name, JavaType type, TypeDeserializer typeDeser,
                        NameTransformer nameTransformer) {
        super(name);
    }

    public PropertyBase(PropertyBase src, ValueDeserializer<Object> deser) {
        super(src.name);
        // The creator index carries over to the copy.
        index = src.index;
    }

    /**
     * Reads the value of this property. The copy holds no value reading, so it is not provided.
     */
    public void deserialize(JsonParser p, DeserializationContext ctxt) {
        throw new UnsupportedOperationException("deserialize");
    }

    public abstract void setValue(Object instance, Object value);

    public abstract Object getValue();

    public abstract Annotated getMember();

    public abstract PropertyBase withValueDeserializer(ValueDeserializer<Object> deser);
}
