/*
 * Drives the settings screens as a user would. Each test starts the app, opens the Settings menu
 * and picks a heading by its shown string. It then clicks rows, answers dialogs or permission
 * prompts, and checks the stored preferences, which rows are enabled and the summaries shown. The
 * h1200dp qualifier gives a tall screen for the preference lists.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.starter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.net.DatagramSocket;

import standin.Recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings headings and screens, opened from the Settings menu as the user does. */
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Created inside each test, through openScreen or start, because the start arguments differ
     * between tests; tearDown stops it.
     */
    private AppHarness h;

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** Starts the app and opens the settings screen under this heading. */
    private void openScreen(int heading, String... denied) throws Exception {
        // false, as in StartApp, leaves the settings pointed at the harness's Recorder instead of
        // locating it by beacon; denied lists permissions left ungranted, as the microphone test
        // relies on.
        h = new AppHarness(System.out).start(false, denied);
        h.menu("menu_preferences");
        // Lets the settings activity start before its heading row is clicked.
        h.step();
        h.click(s(heading));
        // Gives the chosen preference screen time to replace the headings.
        h.settle(100);
    }

    private String s(int id) {
        return h.app.getString(id);
    }

    private boolean pref(String key, boolean otherwise) {
        return PreferenceManager.getDefaultSharedPreferences(h.app).getBoolean(key, otherwise);
    }

    /** The summary shown in the row under this title. */
    private String summary(int title) {
        // Rows are found by their title text, and the summary is the platform's
        // android.R.id.summary view inside that row.
        return ((TextView) h.row(s(title)).findViewById(android.R.id.summary)).getText().toString();
    }

    private PreferenceFragmentCompat screen() {
        // The open preference screen is the fragment in the activity's content container, so
        // enabled() only works for keys of the screen currently shown.
        return (PreferenceFragmentCompat) ((FragmentActivity) h.top()).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private boolean enabled(String key) {
        return screen().findPreference(key).isEnabled();
    }

    @Test
    public void settingsMenuOpensTheHeadingsAndEachHeadingItsScreen() throws Exception {
        h = new AppHarness(System.out).start();
        h.menu("menu_preferences");
        h.step();
        assertTrue(h.top() instanceof StarterSettingsActivity);
        // Each pair is a heading and a row title only its screen shows, so finding that row proves
        // the heading opened the right screen.
        int[][] screens = {{R.string.settings_server_title, R.string.server_settings_port_title},
                {R.string.settings_input_title, R.string.input_settings_audio_jack_title},
                {R.string.settings_general_title, R.string.general_settings_auto_start_title}};
        for (int[] screen : screens) {
            h.click(s(screen[0]));
            h.settle(100);
            assertNotNull(s(screen[1]), h.row(s(screen[1])));
            // back() returns to the headings, which is checked by finding the General heading
            // again before the next pair is tried.
            h.back();
            h.settle(100);
            assertNotNull(h.row(s(R.string.settings_general_title)));
        }
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void changingTheRecorderPortConnectsToTheNewPort() throws Exception {
        openScreen(R.string.settings_server_title);
        // Waits until the first Recorder has heard from the app, so a later ClientConfigRequest on
        // the second Recorder marks a reconnect.
        assertTrue(h.waitUntil(() -> h.recorder.received.size() > 0, 10000));
        int beaconPort;
        // Binding port 0 and closing at once yields a free UDP port number for the second
        // Recorder's beacon, so it does not clash with the first.
        try (DatagramSocket free = new DatagramSocket(0)) {
            beaconPort = free.getLocalPort();
        }
        // The listening port is passed as 0 and read back later through getListeningPort().
        Recorder other = new Recorder(0, beaconPort, System.out);
        other.begin();
        try {
            h.click(s(R.string.server_settings_port_title));
            h.step();
            ((EditText) h.dialog().findViewById(android.R.id.edit)).setText(Integer.toString(other.getListeningPort()));
            h.dialog("positive");
            // A ClientConfigRequest reaching the second Recorder shows the app connected to the
            // typed port.
            assertTrue(h.waitUntil(() -> {
                for (Message m : other.received) {
                    if (m instanceof ClientConfigRequest) {
                        return true;
                    }
                }
                return false;
            }, 20000));
            assertEquals(Integer.toString(other.getListeningPort()), summary(R.string.server_settings_port_title));
        } finally {
            // Ended even when an assertion fails, so the second Recorder's sockets do not outlive
            // the test.
            other.end();
        }
    }

    @Test
    public void numberPickerStoresItsValue() throws Exception {
        openScreen(R.string.settings_input_title);
        h.click(s(R.string.input_settings_audio_jack_title));
        h.settle(100);
        h.click(s(R.string.input_settings_max_open_title));
        h.step();
        NumberPicker picker = (NumberPicker) h.dialog().findViewById(R.id.numberPicker);
        // The picker opens on 10 when nothing is stored; 37 is then saved as the int
        // audiojack.max_open and formatted into the row's summary.
        assertEquals(10, picker.getValue());
        picker.setValue(37);
        h.dialog("positive");
        h.settle(100);
        assertEquals(37, PreferenceManager.getDefaultSharedPreferences(h.app).getInt("audiojack.max_open", 0));
        assertEquals(h.app.getString(R.string.input_settings_max_open_summary, 37), summary(R.string.input_settings_max_open_title));
    }

    @Test
    public void serverScreenEnablesBeaconPortsOrHostAndPortByAutoLocate() throws Exception {
        openScreen(R.string.settings_server_title);
        // With auto-locate off, the host and port are editable and both beacon rows are not;
        // turning it on swaps the two groups.
        assertFalse(enabled("recorder.beacon.port"));
        assertFalse(enabled("recorder.beacon.port.broadcast"));
        assertTrue(enabled("recorder.port"));
        h.click(s(R.string.server_settings_auto_locate_title));
        h.settle(100);
        assertTrue(pref("recorder.auto.locate", false));
        assertTrue(enabled("recorder.beacon.port"));
        assertTrue(enabled("recorder.beacon.port.broadcast"));
        assertFalse(enabled("recorder.host"));
        assertFalse(enabled("recorder.port"));
    }

    @Test
    public void inputScreenEnablesTheThresholdOfTheSignalModeWhileTheJackIsOn() throws Exception {
        openScreen(R.string.settings_input_title);
        // Both thresholds stay disabled while the jack input is off; once it is on, only the
        // threshold of the chosen signal mode is enabled, max_open first and min_closed after
        // switching to CLOSED.
        assertFalse(enabled("audiojack.max_open"));
        assertFalse(enabled("audiojack.min_closed"));
        h.click(s(R.string.input_settings_audio_jack_title));
        h.settle(100);
        assertTrue(enabled("audiojack.max_open"));
        assertFalse(enabled("audiojack.min_closed"));
        h.pref("audiojack.signal", "CLOSED");
        h.settle(100);
        assertFalse(enabled("audiojack.max_open"));
        assertTrue(enabled("audiojack.min_closed"));
        // CLOSED is shown as the second entry, index 1, of audiojack_displayValues.
        assertEquals(h.app.getResources().getStringArray(R.array.audiojack_displayValues)[1], summary(R.string.input_settings_audio_jack_signal_title));
    }

    @Test
    public void audioJackInputAsksForTheMicrophoneAndADenialTurnsItOff() throws Exception {
        // RECORD_AUDIO is passed as denied, so turning the jack input on has to ask for it.
        openScreen(R.string.settings_input_title, Manifest.permission.RECORD_AUDIO);
        h.click(s(R.string.input_settings_audio_jack_title));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(h.top()).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers the request itself with code 1 and a denial, as the system would after
        // a refusal; the switch must then turn back off and a toast explain why.
        h.top().onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        h.settle(100);
        assertFalse(pref("input.audiojack", true));
        assertEquals(s(R.string.toast_audio_jack_requires_permission), h.latestToast());
    }

    @Test
    public void audioJackInputWithTheMicrophoneGrantedStaysOnUnasked() throws Exception {
        openScreen(R.string.settings_input_title);
        h.click(s(R.string.input_settings_audio_jack_title));
        h.settle(100);
        // With the microphone already granted, no request is made and the switch stays on.
        assertNull(shadowOf(h.top()).getLastRequestedPermission());
        assertTrue(pref("input.audiojack", false));
    }

    @Test
    public void autoStartAsksForTheOverlayPermissionAndWithoutItTurnsOff() throws Exception {
        openScreen(R.string.settings_general_title);
        h.click(s(R.string.general_settings_auto_start_title));
        // peek rather than get leaves the overlay-settings intent queued; receiveResult needs that
        // same intent to route the result back.
        Intent asked = shadowOf(h.app).peekNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        h.step();
        // RESULT_CANCELED while the overlay permission is still missing must turn the preference
        // back off without throwing.
        shadowOf(h.top()).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
        h.settle(100);
        assertFalse(pref("general.autoStart", true));
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void autoStartWithTheOverlayPermissionStaysOnUnasked() throws Exception {
        // Set before start, so the permission already exists when the switch is turned on and no
        // settings intent is started.
        ShadowSettings.setCanDrawOverlays(true);
        openScreen(R.string.settings_general_title);
        h.click(s(R.string.general_settings_auto_start_title));
        h.settle(100);
        assertNull(shadowOf(h.app).peekNextStartedActivity());
        assertTrue(pref("general.autoStart", false));
    }
}
