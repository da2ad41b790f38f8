/*
 * Pairs a class with an optional name; equals and hashCode use the class alone, so two instances
 * with different names are equal.
 */
package au.com.pribetia.obfuscated;

/**
 * Type/name pair; an empty name is stored as null.
 */
public final class NamedType
{
    public final Class<?> type;
    public final int typeHash;
    /**
     * Not final and not part of equality, so changing it does not move an instance within a
     * hash-based collection.
     */
    public String name;

    public NamedType(Class<?> k, String n)
    {
        type = k;
        // Precomputed from the class name, so equal types, which share a Class object, always
        // share this hash.
        typeHash = k.getName().hashCode();
        name = (n == null || n.length() == 0) ? null : n;
    }

    public boolean hasName() { return name != null; }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        if (o.getClass() != NamedType.class)
        {
            return false;
        }
        NamedType other = (NamedType) o;
        return other.type == type;
    }

    @Override
    public int hashCode() { return typeHash; }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(40)
                .append("[NamedType, class ");
        ClassNames.appendName(type, sb, ", name: ");
        if (name == null)
        {
            sb.append("null");
        }
        else
        {
            sb.append('\'').append(name).append('\'');
        }
        sb.append(']');
        return sb.toString();
    }
}
