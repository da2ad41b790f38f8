/*
 * Serializes an Iterator by draining it element by element, writing nulls through the provider and
 * each non-null element with the serializer for its runtime class, adding type info when a value
 * type serializer is set. The iterator is consumed, so a second call on the same Iterator writes
 * nothing.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;

import java.io.IOException;
import java.util.Iterator;

/**
 * Standard serializer used for {@link java.util.Iterator} values.
 */
@JacksonStdImpl
public class IteratorSerializer
    extends IterableSerializerBase
{
    public IteratorSerializer(JavaType elemType, boolean staticTyping, TypeSerializer vts, BeanProperty property)
    {
        super(Iterator.class, elemType, staticTyping, vts, property, null);
    }

    @Override
    public ContainerSerializerBase<?> _withValueTypeSerializer(TypeSerializer vts) {
        // Copies the element type, static typing flag and property; only the type serializer
        // changes.
        return new IteratorSerializer(elementType, staticTyping, vts, beanProperty);
    }

    @Override
    public void serializeContents(Object value,
            JsonGenerator gen, SerializerProvider provider) throws IOException
    {
        Iterator<?> it = (Iterator<?>) value;
        if (it.hasNext()) {
            TypeSerializer typeSer = this.valueTypeSerializer;
            // One-entry cache: the lookup is skipped only when an element has the same class as
            // the one before it, so elements of classes A, B, A cause three lookups.
            ValueSerializer<Object> prevSerializer = null;
            Class<?> prevClass = null;

            do {
                Object elem = it.next();
                if (elem == null) {
                    provider.defaultSerializeNull(gen);
                } else {
                    ValueSerializer<Object> currSerializer = prevSerializer;
                    Class<?> cc = elem.getClass();
                    if (cc != prevClass) {
                        currSerializer = provider.findValueSerializer(cc, beanProperty);
                        prevSerializer = currSerializer;
                        prevClass = cc;
                    }
                    if (typeSer == null) {
                        currSerializer.serialize(elem, gen, provider);
                    } else {
                        currSerializer.serializeWithType(elem, gen, provider, typeSer);
                    }
                }
            } while (it.hasNext());
        }
    }
}
