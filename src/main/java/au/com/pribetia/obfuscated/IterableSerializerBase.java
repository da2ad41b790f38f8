/*
 * Stores the element type, the static-typing flag, the value type serializer and the property for
 * subclasses. Subclasses write the elements in serializeContents.
 */
package au.com.pribetia.obfuscated;

import java.io.IOException;

/**
 * Base of the serializers of iterated values, with the element type and its type serializer.
 */
public abstract class IterableSerializerBase extends ContainerSerializerBase<Object> {
    public final JavaType elementType;
    public final boolean staticTyping;
    public final TypeSerializer valueTypeSerializer;
    public final BeanProperty beanProperty;

    public IterableSerializerBase(Class<?> cls, JavaType elementType, boolean staticTyping,
                                  TypeSerializer vts, BeanProperty property,
                                  ValueSerializer<Object> elementSerializer) {
        // Uses the constructor taking Class<?> with contextual set to false, since cls may be any
        // iterated class while the handled type is Object.
        super(cls, false);
        this.elementType = elementType;
        this.staticTyping = staticTyping;
        valueTypeSerializer = vts;
        beanProperty = property;
    }

    /**
     * Writes only the elements of value; errors from the generator surface as IOException.
     */
    public abstract void serializeContents(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException;
}
