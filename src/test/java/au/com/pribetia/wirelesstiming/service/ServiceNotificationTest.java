/*
 * Checks that once the app has started, its foreground service has posted notification id 1 titled
 * "Wireless Timing" with the text "Starter is running". The notification is read through
 * Robolectric's shadow of NotificationManager.
 */
package au.com.pribetia.wirelesstiming.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import au.com.pribetia.wirelesstiming.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {

    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void theForegroundServiceShowsTheAppsNotification() throws Exception {
        h.start();
        NotificationManager nm = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(1) gives null when nothing was posted under id 1, and the test then
        // fails on n.extras.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Wireless Timing", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starter is running", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
