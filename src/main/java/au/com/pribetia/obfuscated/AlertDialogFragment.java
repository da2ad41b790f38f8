/*
 * Builds a non-cancelable alert dialog whose title, message and button labels are resolved at
 * creation, stored in the fragment's arguments and read back in onCreateDialog. Every factory
 * method funnels into create, which also records the button listener as the target fragment
 * together with a request code. A positive button is always added; a negative one only when a
 * second label was given. Each button click reports the request code to the target, if there is
 * one, and then closes the dialog.
 */
package au.com.pribetia.obfuscated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import au.com.pribetia.wirelesstiming.starter.R;

public final class AlertDialogFragment extends DialogFragment {

    public static final String TAG = LogTags.forClass(AlertDialogFragment.class, LogMessageBuilder.newBuilder("WT."));

    public static AlertDialogFragment createWithTitleRes(final Context context, final int titleResourceId, final int messageResourceId, final int button1ResourceId,
                                                         final DialogButtonListener dialogButtonListener, final int requestCode) {
        // The message is resolved to text here, and null for the second label means the dialog
        // shows one button only.
        return create(context, titleResourceId, context.getString(messageResourceId), button1ResourceId, null, dialogButtonListener, requestCode);
    }

    public static AlertDialogFragment createWithMessage(final Context context, final int titleResourceId, final String message) {
        // One OK button, no listener and request code 0, so a click just closes the dialog.
        return create(context, titleResourceId, message, R.string.alert_dialog_ok, null, null, 0);
    }

    public static AlertDialogFragment create(Context context, int titleResourceId, String message, Integer button1ResourceId, Integer button2ResourceId, final DialogButtonListener dialogButtonListener,
                                             final int requestCode) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The listener is kept as the target fragment and cast back in the click handlers, so any
        // other type is rejected up front.
        if (dialogButtonListener != null && !(dialogButtonListener instanceof Fragment))
            throw new IllegalArgumentException("DialogButtonListener must be a Fragment : " + dialogButtonListener);
        String title = context.getResources().getString(titleResourceId);
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt(" button1ResourceId", button1ResourceId);
        // Leaving the key out, rather than storing a sentinel, is what tells onCreateDialog to
        // skip the negative button.
        if (button2ResourceId != null) {
            args.putInt(" button2ResourceId", button2ResourceId);
        }

        // Back presses and outside touches cannot cancel it; the button handlers still close it by
        // calling cancel directly.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        fragment.setTargetFragment((Fragment) dialogButtonListener, requestCode);
        return fragment;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        AppLog.debug(TAG, "onCancel");
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        AppLog.debug(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        Integer button1ResourceId = getArguments().getInt(" button1ResourceId");
        Integer button2ResourceId = null;
        if (getArguments().containsKey(" button2ResourceId")) {
            button2ResourceId = getArguments().getInt(" button2ResourceId");
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_dialog_alert_holo_dark)
                .setTitle(title)
                .setMessage(message);
        alertDialogBuilder.setPositiveButton(button1ResourceId.intValue(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {

                // The target is null when create got no listener, in which case the click only
                // closes the dialog.
                if (getTargetFragment() != null) {
                    ((DialogButtonListener) getTargetFragment()).onPositiveButton(getTargetRequestCode());
                }
                dialog.cancel();
            }
        });
        if (button2ResourceId != null) {
            alertDialogBuilder.setNegativeButton(button2ResourceId.intValue(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {

                    if (getTargetFragment() != null) {
                        ((DialogButtonListener) getTargetFragment()).onNegativeButton(getTargetRequestCode());
                    }
                    dialog.cancel();
                }
            });
        }
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnKeyListener(new DialogKeyListener(getActivity(), false));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return dialog;
    }
}
