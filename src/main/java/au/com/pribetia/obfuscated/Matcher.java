package au.com.pribetia.obfuscated;

/**
 * Matches a sequence of values, one value or a pair.
 */
public abstract class Matcher {
    public Matcher(String type, int groupIndex) {
    }

    public abstract boolean matches(int[] values, int count);

    /**
     * accepts tests a single value; acceptsPair tests two values taken together.
     */
    public abstract boolean accepts(int value);

    public abstract boolean acceptsPair(int first, int second);
}
