/*
 * Base for the app's settings screens. Once attached, it builds a dialog helper and offers a
 * synchronized way to show a dialog through it. When a NumberPickerPreference asks for its dialog,
 * it shows a number-picker dialog instead; every other preference type is left to the support
 * library.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import au.com.pribetia.obfuscated.DialogHandler;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.NumberPickerDialogFragment;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
abstract class AbstractSettingsFragment extends PreferenceFragmentCompat {
    private static final String TAG = "WT.AbstractSettingsFragment";

    private DialogHandler dialogHandler;

    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "#onAttach");
        super.onAttach(context);
        // Built from the fragment manager at attach time, so popPreviousAndShowAlertDialog must
        // not be called before onAttach, or dialogHandler is still null.
        dialogHandler = new DialogHandler(getFragmentManager());
    }

    public final synchronized void popPreviousAndShowAlertDialog(DialogFragment newFrag, String tag) {
        AppLog.debug(TAG, "#popPreviousAndShowAlertDialog key=" + tag + " newFrag=" + newFrag);
        dialogHandler.showDialog(getActivity(), newFrag, tag);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        AppLog.debug(TAG, "#onDisplayPreferenceDialog pref=" + preference);
        // The new dialog gets only the preference key, passed in its arguments under "key".
        if (preference instanceof NumberPickerPreference) {
            final String key = preference.getKey();
            dialogFragment = new NumberPickerDialogFragment();
            Bundle args = new Bundle(1);
            args.putString("key", key);
            dialogFragment.setArguments(args);
        }
        if (dialogFragment != null) {
            // Setting this fragment as target and using the support library's preference dialog
            // tag follow what super does for its built-in preference dialogs.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Any preference other than NumberPickerPreference gets the library's default
            // handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
