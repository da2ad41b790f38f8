package au.com.pribetia.obfuscated;

/**
 * JavaType of a plain class without type parameters; equal when the raw class is the same.
 */
public class SimpleJavaType extends JavaType {
    public SimpleJavaType(Class<?> cls) {
        a = cls;
        b = cls.getName().hashCode();
    }

    @Override
    public boolean t() {
        return a.isPrimitive();
    }

    @Override
    public boolean hasGenericTypes() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleJavaType && ((SimpleJavaType) o).a == a;
    }

    @Override
    public int hashCode() {
        return b;
    }
}
