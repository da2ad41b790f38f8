package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Attributes read by NumberPickerPreference: index 0 is the max value, index 1 the min value
 * (declare-styleable NumberPickerPreference in res/values/settings.xml).
 */
public final class NumberPickerStyleable {
    /**
     * Readers use fixed indexes into this array, so the attribute order must stay as described
     * above.
     */
    public static final int[] ATTRS = R.styleable.NumberPickerPreference;
}
