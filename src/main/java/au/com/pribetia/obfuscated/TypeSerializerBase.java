package au.com.pribetia.obfuscated;

/**
 * Writes the type id of a value, which idResolver gives, before and after the value.
 */
public abstract class TypeSerializerBase {
    public final TypeIdResolver idResolver;

    public TypeSerializerBase(TypeIdResolver idResolver, BeanProperty property) {
        this.idResolver = idResolver;
    }

    public abstract void serializeWithType(Object value, JsonGenerator gen);

    public abstract void serializeEnd(Object value, JsonGenerator gen);
}
