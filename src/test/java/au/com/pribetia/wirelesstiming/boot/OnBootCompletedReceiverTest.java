/*
 * Checks whether a BOOT_COMPLETED broadcast starts StarterActivity. Each case writes the
 * auto-start preference and Robolectric's overlay-permission flag, sends the broadcast without
 * calling h.start(), idles the main looper, and reads the next activity the application asked to
 * start. Only auto-start on together with the permission yields an activity.
 */
package au.com.pribetia.wirelesstiming.boot;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.starter.StarterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The BOOT_COMPLETED broadcast, delivered through the manifest while the app is not running. */
@RunWith(RobolectricTestRunner.class)
public class OnBootCompletedReceiverTest {

    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** Boots with these settings and returns the activity the app then starts, or null. */
    private Intent boot(boolean autoStart, boolean overlayPermission) {
        Application app = h.app;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("general.autoStart", autoStart).commit();
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The manifest receiver runs on the main looper, so idling it delivers the broadcast
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity() returns null when nothing was started, which the two negative
        // tests assert.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootStartsTheAppWhenAutoStartIsOnAndPermitted() {
        Intent started = boot(true, true);
        assertEquals(StarterActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver has no task to join, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK; masking checks just that bit whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootLeavesTheAppWhenAutoStartIsOff() {
        assertNull(boot(false, true));
    }

    @Test
    public void bootLeavesTheAppWithoutTheOverlayPermission() {
        assertNull(boot(true, false));
    }
}
