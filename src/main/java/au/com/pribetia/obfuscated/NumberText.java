package au.com.pribetia.obfuscated;

public final class NumberText {
    /**
     * The decimal text of value, e.g. "-1".
     */
    public static String format(int value) {
        return Integer.toString(value);
    }
}
