package au.com.pribetia.obfuscated;

import java.util.Collection;

/**
 * Reads the type names and declared subtypes from annotations.
 */
public abstract class Introspector {
    public abstract Collection<NamedType> findSubtypes(Annotated a);

    public abstract String findTypeName(TypeContext ac);
}
