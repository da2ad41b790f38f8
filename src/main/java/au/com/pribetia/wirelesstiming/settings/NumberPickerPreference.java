/*
 * A dialog preference holding an int clamped to a minimum and maximum read from layout attributes.
 * Each call to setValue clamps the value, then persists it and notifies only when it actually
 * changes. Saved instance state carries min, max and value, restored in an order that keeps the
 * clamping from losing the saved value. Only the dialog layout and buttons are set here;
 * AbstractSettingsFragment creates the dialog itself.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import au.com.pribetia.obfuscated.NumberPickerSavedState;
import au.com.pribetia.obfuscated.NumberPickerStyleable;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * A {@link DialogPreference} for picking an integer between a minimum and a maximum value.
 */
public final class NumberPickerPreference extends DialogPreference {
    /**
     * Public and writable directly, which bypasses the clamping, persisting and notifying done by
     * setValue.
     */
    public int value, minValue, maxValue;

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, NumberPickerStyleable.ATTRS, 0, 0);
        try {
            // Attribute index 1 is the minimum (default 0) and index 0 the maximum (default 100).
            // While the minimum is read, maxValue is still 0, so with a minimum of 5 the first
            // setValue gives max(min(5, 0), 5) = 5. Once the maximum is read, the second call
            // keeps that 5 inside the range.
            minValue = a.getInteger(1, 0);
            setValue(Math.max(value, minValue)); // can't be smaller than minValue
            maxValue = a.getInteger(0, 100);
            setValue(Math.min(value, maxValue)); // not bigger than maxValue
        } finally {
            a.recycle();
        }

        setDialogLayoutResource(R.layout.preference_number_picker_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);

    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not exactly a NumberPickerSavedState, including a subclass, goes to
        // super unchanged.
        if (state == null || !state.getClass().equals(NumberPickerSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        NumberPickerSavedState myState = (NumberPickerSavedState) state;
        // Example: with range 0..100 and value 0, restoring min 5, max 20 and value 12 goes as
        // follows. The first call lifts the value to 5, the second leaves it under 20, and the
        // last sets 12, which setValue clamps to the restored range.
        minValue = myState.minValue; // restoring things in a certain order to not destroy/modify the original value
        setValue(Math.max(value, minValue)); // first since only less than maxValue
        maxValue = myState.maxValue;
        setValue(Math.min(value, maxValue)); // then since only bigger than minValue
        setValue(myState.value); // to redo potentially illegal value

        super.onRestoreInstanceState(myState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final NumberPickerSavedState myState = new NumberPickerSavedState(superState);
        myState.minValue = minValue;
        myState.maxValue = maxValue;
        myState.value = value;
        return myState;
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        int value;
        if (restoreValue) {
            value = getPersistedInt(0);
        } else {
            // defaultValue must be a non-null Integer, as onGetDefaultValue returns; a null would
            // fail when unboxed.
            value = (Integer) defaultValue;
        }
        setValue(value);
    }

    public void setValue(int value) {
        // The outer max is applied last, so if minValue exceeds maxValue the result is minValue.
        // Example: min 0, max 100 and input 150 give min(150, 100) = 100, then max(100, 0) = 100.
        value = Math.max(Math.min(value, maxValue), minValue); // a quick legality check

        // An unchanged value is neither persisted nor notified.
        if (value != this.value) {
            this.value = value;
            persistInt(this.value);
            notifyChanged();
        }

    }
}
