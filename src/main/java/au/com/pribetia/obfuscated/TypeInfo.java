package au.com.pribetia.obfuscated;

/**
 * How polymorphic type information is written: the kind of type id and where it goes.
 */
public final class TypeInfo {
    public enum Inclusion {
        EXTERNAL_PROPERTY
    }

    public enum IdType {
    }
}
