/*
 * Saved preference state that carries a number picker's minimum, maximum and current value through
 * a parcel round trip alongside the parent state.
 */
package au.com.pribetia.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.Preference;

public final class NumberPickerSavedState extends Preference.BaseSavedState {

    public int minValue;
    public int maxValue;
    public int value;

    public NumberPickerSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Fields are written in the order min, max, value, and the Parcel constructor must read
        // them in that same order; reordering one side alone swaps the values.
        dest.writeInt(minValue);
        dest.writeInt(maxValue);
        dest.writeInt(value);
    }

    public static final Parcelable.Creator<NumberPickerSavedState> CREATOR = new Creator<NumberPickerSavedState>() {
        public NumberPickerSavedState createFromParcel(Parcel parcel) {
            return new NumberPickerSavedState(parcel);
        }

        public NumberPickerSavedState[] newArray(int size) {
            return new NumberPickerSavedState[size];
        }
    };

    public NumberPickerSavedState(Parcel in) {
        super(in);
        minValue = in.readInt();
        maxValue = in.readInt();
        value = in.readInt();
    }
}
