/*
 * Runs the update offer end to end against the harness's Recorder. It waits for the connection and
 * has the Recorder offer an update. It then accepts the dialog and checks the downloaded file and
 * the install intent.
 */
package au.com.pribetia.obfuscated;

import android.content.Intent;

import au.com.pribetia.wirelesstiming.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The update offer: ConnectionFragment's dialog, ApkDownloadTask and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void okOnTheOfferDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        h.start();
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 20000));
        // An operator command on the Recorder that triggers the update offer.
        h.recorder("offer");
        assertTrue(h.waitUntil(() -> "Update available".equals(h.dialogTitle()), 20000));
        h.dialog("positive");
        // The installer is outside the app's package, so its intent lands in startedOutside rather
        // than being launched.
        assertTrue(h.waitUntil(() -> !h.startedOutside.isEmpty(), 20000));
        File apk = new File(h.app.getExternalFilesDir(null), "downloads/downloaded.apk");
        assertEquals(22, apk.length());
        Intent install = h.startedOutside.get(0);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK reaches the installer as a content URI under the file provider's downloads path.
        assertEquals("content://au.com.pribetia.wirelesstiming.starter.fileprovider/downloads/downloaded.apk",
                install.getData().toString());
    }
}
