/*
 * Abstract writer of one named bean property. Subclasses do the writing and return a copy bound to
 * another serializer.
 */
package au.com.pribetia.obfuscated;

/**
 * Writes one property of a bean.
 */
public abstract class PropertyWriter {
    public final String name;

    public PropertyWriter(PropertyWriter base, String name) {
        this.name = name;
    }

    public abstract void serializeIfAllowed(Object bean, JsonGenerator gen, SerializerProvider provider);

    public abstract PropertyWriter withSerializer(ValueSerializer<Object> ser);
}
