package au.com.pribetia.obfuscated;

/**
 * Resolved type: a is the raw class, b its hash code.
 */
public abstract class JavaType {
    public Class<?> a;
    public int b;

    /** Whether the raw class is a primitive. */
    public abstract boolean t();

    public abstract boolean hasGenericTypes();
}
