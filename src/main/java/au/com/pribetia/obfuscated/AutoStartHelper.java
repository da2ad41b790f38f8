package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to start the app from the background (after boot): drawing over other apps.
 */
public final class AutoStartHelper {
    public static final String TAG = LogTags.forClass(AutoStartHelper.class, LogMessageBuilder.newBuilder("WT."));

    public boolean hasPermission(final Context context) {
        // Granted at install time before Android 6.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen for this app's overlay permission; the activity's onActivityResult
     * gets requestCode back when the user returns.
     */
    public void requestPermission(final Activity activity, final int requestCode) {
        AppLog.debug(TAG, "#requestPermission requestCode=" + requestCode);
        // The package: uri opens this app's entry directly rather than the list of all apps.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        // This action exists only from Android 6. Call it only when hasPermission is false, and
        // check hasPermission again on return rather than trusting the result code.
        activity.startActivityForResult(intent, requestCode);
    }
}
