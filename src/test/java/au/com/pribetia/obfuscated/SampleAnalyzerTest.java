/*
 * Checks how SilenceDetector and SignalDetector turn the audiojack.max_open and
 * audiojack.min_closed settings into sample thresholds. The settings are written as 20 and 40
 * before each test. Each test calls updateThreshold to load its setting before checking
 * getThreshold and meetsThreshold.
 */
package au.com.pribetia.obfuscated;

import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The audio-jack thresholds, in percent of full scale from the settings: OPEN waits for silence, CLOSED for a signal. */
@RunWith(RobolectricTestRunner.class)
public class SampleAnalyzerTest {

    private final AppHarness h = new AppHarness(System.out);
    private final AppSettings settings = new AppSettings(h.app);

    @Before
    public void setUp() {
        // commit() writes before returning, so the values are stored before any detector reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(h.app).edit()
                .putInt("audiojack.max_open", 20).putInt("audiojack.min_closed", 40).commit();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void openModeMeetsTheThresholdAtOrBelowMaxOpen() {
        SampleAnalyzer open = new SilenceDetector(settings);
        open.updateThreshold();
        assertEquals(20, open.getThreshold());
        // 20% of 32767 is 6553.
        assertTrue(open.meetsThreshold((short) 0));
        // Magnitude counts, not sign: -6553 is as quiet as 6553, and one step above the limit
        // fails.
        assertTrue(open.meetsThreshold((short) -6553));
        assertFalse(open.meetsThreshold((short) 6554));
        // A clipped negative sample is the loudest there is, not silence.
        assertFalse(open.meetsThreshold(Short.MIN_VALUE));
    }

    @Test
    public void closedModeMeetsTheThresholdAtOrAboveMinClosed() {
        SampleAnalyzer closed = new SignalDetector(settings);
        closed.updateThreshold();
        assertEquals(40, closed.getThreshold());
        // 40% of 32767 is 13106.
        assertTrue(closed.meetsThreshold((short) 13106));
        // Short.MIN_VALUE counts as the strongest signal, so it meets the closed threshold.
        assertTrue(closed.meetsThreshold(Short.MIN_VALUE));
        // In magnitude, -13105 is one below the limit, so it does not count as a signal.
        assertFalse(closed.meetsThreshold((short) -13105));
        assertFalse(closed.meetsThreshold((short) 0));
    }
}
