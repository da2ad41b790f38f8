package au.com.pribetia.obfuscated;

/**
 * JavaType of a plain class without type parameters; equal when the raw class is the same.
 */
public class SimpleJavaType extends JavaType {
    public SimpleJavaType(Class<?> cls) {
        rawClass = cls;
        // The hash comes from the class name, so equal raw classes give equal hashes, as equals
        // requires.
        hash = cls.getName().hashCode();
    }

    @Override
    public boolean isPrimitive() {
        return rawClass.isPrimitive();
    }

    @Override
    public boolean hasGenericTypes() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Raw classes are compared by identity; there are no type parameters to compare.
        return o instanceof SimpleJavaType && ((SimpleJavaType) o).rawClass == rawClass;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
