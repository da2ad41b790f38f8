package au.com.pribetia.obfuscated;

import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.NumberPicker;

import au.com.pribetia.wirelesstiming.settings.NumberPickerPreference;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Dialog for a NumberPickerPreference: shows its range and value in a NumberPicker and stores the
 * picked value when OK is pressed.
 */
public final class NumberPickerDialogFragment extends PreferenceDialogFragmentCompat {
    public static final String TAG = LogTags.forClass(NumberPickerDialogFragment.class, LogMessageBuilder.newBuilder("WT."));

    public NumberPicker numberPicker;

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final NumberPickerPreference preference = (NumberPickerPreference) getPreference();
        // The dialog layout must hold a NumberPicker with id numberPicker, or the calls below
        // fail.
        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(preference.minValue);
        numberPicker.setMaxValue(preference.maxValue);
        // Set after min and max so the stored value is placed within the preference's range.
        numberPicker.setValue(preference.value);
        // No wrap, so scrolling past the max does not jump to the min.
        numberPicker.setWrapSelectorWheel(false);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Cancel or dismiss leaves the preference as it was.
        if (positiveResult) {
            // Commits a value still being typed into the picker's text field.
            numberPicker.clearFocus();
            final int value = numberPicker.getValue();
            final NumberPickerPreference preference = (NumberPickerPreference) getPreference();
            AppLog.debug(TAG, "#onDialogClosed key=" + preference.getKey() + " value=" + value);
            // A change listener returning false vetoes the value, leaving the stored one
            // untouched.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
