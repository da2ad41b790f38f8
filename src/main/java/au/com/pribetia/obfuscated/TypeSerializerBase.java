package au.com.pribetia.obfuscated;

/**
 * Writes the type id of a value, which idResolver gives, before and after the value.
 */
public abstract class TypeSerializerBase {
    /**
     * Source of the type id written around each value.
     */
    public final TypeIdResolver idResolver;

    public TypeSerializerBase(TypeIdResolver idResolver, BeanProperty property) {
        this.idResolver = idResolver;
    }

    /**
     * Must be paired with writeTypeSuffixForObject around the same value.
     */
    public abstract void writeTypePrefixForObject(Object value, JsonGenerator gen);

    public abstract void writeTypeSuffixForObject(Object value, JsonGenerator gen);
}
