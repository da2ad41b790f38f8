/*
 * Builds a two-button confirmation dialog. OK stops the background service and finishes the
 * hosting activity. Cancel has no listener, so it only closes the dialog and leaves the service
 * and activity running.
 */
package au.com.pribetia.obfuscated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Asks whether to exit; confirming stops the service and closes the activity.
 */
public final class ExitConfirmDialogFragment extends DialogFragment {
    public static final String TAG = LogTags.forClass(ExitConfirmDialogFragment.class, LogMessageBuilder.newBuilder("WT."));

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The dialog is built anew whenever the fragment creates it, so no dialog state is held in
        // fields.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.exit_confirm_title)
                .setMessage(R.string.exit_confirm_message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final FragmentActivity activity = getActivity();
                        AppLog.info(TAG, "Exit confirmed - stopping service");
                        // The stop request is made before finish, so it is already in place when
                        // the activity's unbinding lets the service end.
                        activity.stopService(new Intent(activity, WTServiceImpl.class));
                        // The activity unbinds in onDestroy, after which the service ends.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();
    }
}
