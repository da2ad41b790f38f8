/*
 * A Matcher that succeeds only on exactly three values equal, in order, to the expected ones;
 * single values and pairs are always rejected.
 */
package au.com.pribetia.obfuscated;

/**
 * Matches a three-value sequence.
 */
public final class TripleMatcher extends Matcher {
	public final int expectedFirst;
	public final int expectedSecond;
	public final int expectedThird;

	public TripleMatcher(String type, int groupIndex, int expectedFirst, int expectedSecond, int expectedThird) {
		super(type, groupIndex);
		this.expectedFirst = expectedFirst;
		this.expectedSecond = expectedSecond;
		this.expectedThird = expectedThird;
	}

	@Override
	public boolean matches(int[] values, int count) {
		// If it expects 1, 2, 3, then count 3 with values 1, 2, 3 matches, but count 4 does not.
		return count == 3 && values[0] == expectedFirst && values[1] == expectedSecond && values[2] == expectedThird;
	}

    @Override
    public boolean accepts(int value) {
        return false;
    }

	@Override
	public boolean acceptsPair(int first, int second) {
		return false;
	}

}
