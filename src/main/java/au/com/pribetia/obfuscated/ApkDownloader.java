package au.com.pribetia.obfuscated;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Download of a client update apk: the storage permission it needs.
 */
public final class ApkDownloader {
    public static final String TAG = LogTags.forClass(ApkDownloader.class, LogMessageBuilder.newBuilder("WT."));

    /** WRITE_EXTERNAL_STORAGE, whose result comes back to the activity's onRequestPermissionsResult. */
    public final PermissionHelper storagePermission = new PermissionHelper(
            R.string.message_permission_rationale_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Construction has no other effect; the storage permission helper is created along with the
     * instance.
     */
    public ApkDownloader(final FragmentActivity activity, final String url) {
    }
}
