/*
 * Checks the main screen's audio-jack line against headset-plug broadcasts, reading the line's
 * text by view id through the harness; tearDown stops the harness after each test. The audio-jack
 * input preference has to be written before h.start() for the line to show at all.
 */
package au.com.pribetia.wirelesstiming.audio;

import android.content.Intent;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.starter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The audio-jack status line of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackFragmentTest {

    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private void plug(int state) {
        // The state extra drives the line, 1 for plugged and 0 for unplugged; microphone 1 marks a
        // headset that has a mic.
        h.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
    }

    @Test
    public void showsWhetherAStartButtonIsPluggedIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(h.app).edit().putBoolean("input.audiojack", true).commit();
        h.start();
        String notConnected = h.app.getString(R.string.audioJack_connection_false);
        assertEquals(notConnected, h.text("audioJackConnection"));
        plug(1);
        // The broadcast is handled asynchronously, so the test polls for up to 5000 ms instead of
        // asserting at once.
        assertTrue(h.waitUntil(() -> h.text("audioJackConnection").startsWith("Audio jack connected"), 5000));
        plug(0);
        assertTrue(h.waitUntil(() -> notConnected.equals(h.text("audioJackConnection")), 5000));
    }

    @Test
    public void isHiddenWhileAudioJackInputIsOff() throws Exception {
        h.start();
        plug(1);
        h.settle(200);
        // With the input preference left unset, even a plugged jack leaves the line without text,
        // so text() gives null.
        assertNull(h.text("audioJackConnection"));
    }
}
