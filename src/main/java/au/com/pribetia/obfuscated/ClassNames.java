package au.com.pribetia.obfuscated;

public final class ClassNames {
    /**
     * Appends the name of cls and then suffix, and returns all of sb.
     */
    public static String appendName(Class<?> cls, StringBuilder sb, String suffix) {
        // Appends to sb in place, so anything already in sb is kept and returned too.
        sb.append(cls.getName());
        sb.append(suffix);
        return sb.toString();
    }
}
