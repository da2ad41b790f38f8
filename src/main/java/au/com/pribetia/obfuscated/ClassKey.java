package au.com.pribetia.obfuscated;

/**
 * Map key for a class, equal by class and ordered by class name.
 */
public final class ClassKey implements Comparable<Object>
{
    public String name;

    public Class<?> type;
    public int hash;

    /**
     * Empty key: type and name are null and hash is 0.
     */
    public ClassKey() {
        type = null;
        name = null;
        hash = 0;
    }

    public ClassKey(Class<?> clz)
    {
        type = clz;
        name = clz.getName();
        // The hash is based on the name while equality is based on identity, so same-named classes
        // from different loaders share a hash but stay unequal.
        hash = name.hashCode();
    }

    @Override
    public int compareTo(Object o)
    {
        // note: only use to compare to other instances of this same class
        final ClassKey other = (ClassKey) o;
        // Any other argument type fails with ClassCastException.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        return (o.getClass() == ClassKey.class) && (((ClassKey) o).type == this.type);
    }

    @Override
    public int hashCode() { return hash; }

    @Override
    public String toString() { return name; }
}
