/*
 * Base for array serializers that keeps the per-element type serializer and the owning bean
 * property, both set once at construction; the handled class goes to ContainerSerializerBase.
 */
package au.com.pribetia.obfuscated;

import java.io.IOException;

/**
 * Base of the array serializers; a subclass provides serializeContents and
 * _withValueTypeSerializer.
 */
public abstract class ArraySerializerBase<T> extends ContainerSerializerBase<T> {
    public final TypeSerializer valueTypeSerializer;
    public final BeanProperty beanProperty;

    public ArraySerializerBase(Class<T> cls, TypeSerializer vts, BeanProperty property) {
        super(cls);
        valueTypeSerializer = vts;
        beanProperty = property;
    }

    public abstract void serializeContents(Object value, JsonGenerator gen,
                                           SerializerProvider provider) throws IOException;
}
