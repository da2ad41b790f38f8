package au.com.pribetia.obfuscated;

/**
 * Writes the type information around a value: prefix and suffix for objects, and the ForScalar
 * pair for scalars.
 */
public abstract class TypeSerializer {
    /**
     * Each prefix call needs the matching suffix call after the value. The ForScalar pair follows
     * the same rule.
     */
    public abstract void writeTypePrefix(Object value, JsonGenerator gen);

    public abstract void writeTypeSuffix(Object value, JsonGenerator gen);

    public abstract void writeTypePrefixForScalar(Object value, JsonGenerator gen);

    public abstract void writeTypeSuffixForScalar(Object value, JsonGenerator gen);
}
