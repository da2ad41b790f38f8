package au.com.pribetia.obfuscated;

import java.io.IOException;

/**
 * Base of the array serializers. A subclass overrides serializeContents or serializeArray (the
 * same call without I/O errors), and _withValueTypeSerializer.
 */
public abstract class ArraySerializerBase<T> extends ContainerSerializerBase<T> {
    public final TypeSerializer valueTypeSerializer;
    public final BeanProperty beanProperty;

    public ArraySerializerBase(Class<T> cls, TypeSerializer vts, BeanProperty property) {
        super(cls);
        valueTypeSerializer = vts;
        beanProperty = property;
    }

    public void serializeContents(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException {
        serializeArray(value, gen, provider);
    }

    public void serializeArray(Object value, JsonGenerator gen, SerializerProvider provider) {
        throw new UnsupportedOperationException("serializeArray");
    }
}
