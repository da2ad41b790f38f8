/*
 * Wraps one rationale string and a list of permissions. hasPermission checks them all, and
 * requestPermission either asks the platform at once or, when a rationale is due, attaches a
 * PermissionsFragment that carries the request and shows the rationale dialog aimed at that
 * fragment.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Checks and requests a set of runtime permissions. When the platform asks for a rationale, a
 * dialog shows it first and its OK button (via PermissionsFragment) makes the request; the result
 * reaches the activity's onRequestPermissionsResult under the given request code.
 */
public final class PermissionHelper {
    public static final String TAG = LogTags.forClass(PermissionHelper.class, LogMessageBuilder.newBuilder("WT."));

    @StringRes
    public final int rationale;
    public final String[] permissions;

    public PermissionHelper(@StringRes final int rationale, final String... permissions) {
        this.rationale = rationale;
        this.permissions = permissions;
    }

    /**
     * True only when every listed permission is granted; an empty list gives true.
     */
    public boolean hasPermission(final Context context) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(final Activity activity, final int requestCode) {
        boolean showRationale = false;
        // The rationale is shown if any single permission asks for one, not only when all do.
        for (final String permission : permissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        AppLog.debug(TAG, "#requestPermission requestCode=" + requestCode + " showRationale=" + showRationale);
        // Without a FragmentActivity there is no support fragment manager to host the dialog, so
        // the request is made directly even if a rationale is due.
        if (!showRationale || !(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        final FragmentActivity fragmentActivity = (FragmentActivity) activity;
        final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        final PermissionsFragment permissionsFragment = new PermissionsFragment();
        final Bundle args = new Bundle();
        // The fragment makes the request later from these arguments, with the request code stored
        // under "callbackRef".
        args.putStringArray("permissions", permissions);
        args.putInt("callbackRef", requestCode);
        permissionsFragment.setArguments(args);
        // The dialog's OK button calls the PermissionsFragment, which must be attached to reach
        // its activity.
        final String tag = "permissions_" + requestCode;
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag depends on the request code, so removing a fragment left by an earlier request
        // with the same code keeps just one attached.
        final Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        // commitAllowingStateLoss lets this go through after the activity has saved its state,
        // where a plain commit would throw.
        transaction.add(permissionsFragment, tag).commitAllowingStateLoss();
        // The PermissionsFragment and the request code are handed to the dialog, so its OK button
        // reaches the fragment that makes the request.
        final AlertDialogFragment dialog = AlertDialogFragment.create(activity, R.string.title_permission_rationale,
                activity.getString(rationale), R.string.alert_dialog_ok, R.string.alert_dialog_cancel, permissionsFragment, requestCode);
        new DialogHandler(fragmentManager).showDialog(fragmentActivity, dialog, "permission_rationale_dialog");
    }
}
