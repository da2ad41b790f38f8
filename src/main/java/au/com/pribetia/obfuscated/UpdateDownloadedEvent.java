package au.com.pribetia.obfuscated;

import java.io.File;

/**
 * Posted when a client update apk has been downloaded, so it can be handed to the installer.
 */
public final class UpdateDownloadedEvent {
    /**
     * The downloaded apk that subscribers hand to the installer.
     */
    public final File apkFile;

    public UpdateDownloadedEvent(final File apkFile) {
        this.apkFile = apkFile;
    }

    @Override
    public String toString() {
        return "UpdateDownloadedEvent{apkFile=" + apkFile + '}';
    }
}
