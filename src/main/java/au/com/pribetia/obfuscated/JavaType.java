package au.com.pribetia.obfuscated;

/**
 * Resolved type: rawClass is the raw class, hash its hash code.
 */
public abstract class JavaType {
    /**
     * Raw class of the type, without its generic parameters.
     */
    public Class<?> rawClass;
    public int hash;

    public abstract boolean isPrimitive();

    public abstract boolean hasGenericTypes();
}
