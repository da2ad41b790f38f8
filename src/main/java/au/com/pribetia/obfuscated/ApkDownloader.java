package au.com.pribetia.obfuscated;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * Download of a client update apk: the storage permission it needs.
 */
public final class ApkDownloader {
    public static final String TAG = LogTags.forClass(ApkDownloader.class, LogMessageBuilder.newBuilder("WT."));

    public final StoragePermission storagePermission = new StoragePermission();

    public ApkDownloader(final FragmentActivity activity, final String url) {
    }

    /** WRITE_EXTERNAL_STORAGE, whose result comes back to the activity's onRequestPermissionsResult. */
    public static final class StoragePermission {
        public final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        public boolean isGranted(final FragmentActivity activity) {
            return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }

        public void request(final FragmentActivity activity, final int requestCode) {
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        }
    }
}
