package au.com.pribetia.obfuscated;

/**
 * Writes the type information around a value: prefix and suffix for objects, c and g for
 * scalars.
 */
public abstract class TypeSerializer implements Payload {
    public abstract void writeTypePrefix(Object value, JsonGenerator gen);

    public abstract void writeTypeSuffix(Object value, JsonGenerator gen);

    public abstract void c(Object value, JsonGenerator gen);

    public abstract void g(Object value, JsonGenerator gen);
}
