/*
 * Robolectric tests of what application startup leaves behind: settings stored with version "3"
 * and client type "Starter", a log file that holds the start line and rolls over near one
 * megabyte, and ACRA initialised. The migration test stores an older settings version with
 * non-default beacon ports, runs onCreate again on the same application and reads the ports and
 * version back.
 */
package au.com.pribetia.wirelesstiming.starter;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.wirelesstiming.AppHarness;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** StarterApplication and BaseApplication at process start: settings, log file, ACRA. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own harness, which
     * tearDown stops again.
     */
    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void startAppliesTheSettingsAndWritesTheLogFile() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(h.app);
        assertEquals("3", prefs.getString("settings.version", null));
        assertEquals("Starter", prefs.getString("general.clientType", null));
        assertTrue(prefs.contains("input.volumeRocker"));
        File log = new File(h.app.getFilesDir(), "logs/application.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Starting au.com.pribetia.wirelesstiming.starter version 1.0"));
        assertTrue(ACRA.isInitialised());
    }

    @Test
    public void theLogFileRollsOverAtAboutOneMegabyte() throws Exception {
        char[] line = new char[1000];
        Arrays.fill(line, 'x');
        // 1100 lines of 1000 characters come to about 1.1 MB before any log prefix, past the
        // rollover size, so the test expects a full older file of over 900000 bytes and a current
        // file under 1000000.
        for (int i = 0; i < 1100; i++) {
            AppLog.info("WT.StartupTest", new String(line));
        }
        File logs = new File(h.app.getFilesDir(), "logs");
        assertTrue(new File(logs, "application.log.1").length() > 900000);
        assertTrue(new File(logs, "application.log").length() < 1000000);
    }

    @Test
    public void migratesTheBeaconPortsFromEachVersion() throws Exception {
        // Version "1" gets both ports rewritten (to 8020 and 8019), version "2" only the broadcast
        // port (9000 stays and 9001 becomes 8019), and version "3" keeps both; every start leaves
        // the version at "3".
        assertEquals(Arrays.asList("8020", "8019", "3"), startFromVersion("1"));
        assertEquals(Arrays.asList("9000", "8019", "3"), startFromVersion("2"));
        assertEquals(Arrays.asList("9000", "9001", "3"), startFromVersion("3"));
    }

    /** Starts the app again over settings at this version with other beacon ports; the ports and version after. */
    private List<String> startFromVersion(String version) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(h.app);
        // commit writes synchronously, so these values are stored before onCreate reads them.
        prefs.edit().putString("settings.version", version).putString("recorder.beacon.port", "9000")
                .putString("recorder.beacon.port.broadcast", "9001").commit();
        h.stop(); // drops the default EventBus, which onCreate installs anew
        h.app.onCreate();
        return Arrays.asList(prefs.getString("recorder.beacon.port", null),
                prefs.getString("recorder.beacon.port.broadcast", null), prefs.getString("settings.version", null));
    }
}
