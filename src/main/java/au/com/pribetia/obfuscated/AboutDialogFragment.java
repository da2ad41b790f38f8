/*
 * Builds the About dialog: the app label and version name are read through the activity's
 * PackageManager and shown as the title and message of an AlertDialog whose OK button has no
 * listener, so it only dismisses.
 */
package au.com.pribetia.obfuscated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Shows the app's label and version.
 */
public final class AboutDialogFragment extends DialogFragment {
    public static final String TAG = LogTags.forClass(AboutDialogFragment.class, LogMessageBuilder.newBuilder("WT."));

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final PackageManager packageManager = getActivity().getPackageManager();
        final CharSequence label = packageManager.getApplicationLabel(getActivity().getApplicationInfo());
        String versionName;
        try {
            // Flags 0 requests no extra package details; only versionName is used.
            versionName = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package ends dialog creation with an unchecked
            // exception that keeps the cause.
            throw new IllegalStateException("No packageInfo found for '" + getActivity().getPackageName() + "'", e);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(label)
                .setMessage(getString(R.string.about_version, versionName))
                .setPositiveButton(R.string.alert_dialog_ok, null)
                .create();
    }
}
