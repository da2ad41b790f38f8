/*
 * Drives the app through AppHarness against a Recorder that records every message it receives in
 * h.recorder.received and takes text commands through h.recorder(...). Each test starts the
 * harness and waits up to 15 s for the connectionState view to read Connected, so every test
 * begins already connected. The Seen subscriber is registered on the default EventBus before start
 * and collects config responses and conversion errors. The tests check the registration request,
 * when a race start is resent or dropped depending on acknowledgements, and which dialog appears
 * for an unreadable frame.
 */
package au.com.pribetia.obfuscated;

import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's connection to the stand-in Recorder: registration, race starts and their resends, unreadable frames. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private AppHarness h;
    /**
     * Registered on the bus before h.start() in setUp, so a response that arrives while connecting
     * is already collected.
     */
    private final Seen seen = new Seen();

    public static final class Seen {
        /**
         * Copy-on-write, as these lists may be filled on a thread other than the test's, which
         * polls them through waitUntil.
         */
        public final List<ClientConfigResponse> responses = new CopyOnWriteArrayList<ClientConfigResponse>();
        public final List<MessageConversionErrorEvent> unreadable = new CopyOnWriteArrayList<MessageConversionErrorEvent>();

        public void onEvent(ClientConfigResponse e) {
            responses.add(e);
        }

        public void onEvent(MessageConversionErrorEvent e) {
            unreadable.add(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        h = new AppHarness(System.out);
        EventBus.getDefault().register(seen);
        h.start();
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 15000));
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void registersWithItsClientIdAndVersionAndReadsTheResponse() throws Exception {
        ClientConfigRequest request = null;
        // Keeps the last ClientConfigRequest in arrival order; request stays null when none was
        // received, which the next assertion catches.
        for (Object m : h.recorder.received) {
            request = m instanceof ClientConfigRequest ? (ClientConfigRequest) m : request;
        }
        assertNotNull(request);
        // The client id comes from the default shared preferences under device.clientId. The
        // request must carry that same id and the installed package's versionCode.
        String installId = PreferenceManager.getDefaultSharedPreferences(h.app).getString("device.clientId", null);
        assertNotNull(installId);
        assertEquals(installId, request.client.getClientId());
        assertEquals(Integer.valueOf(h.app.getPackageManager().getPackageInfo(h.app.getPackageName(), 0).versionCode),
                request.client.getClientVersion());
        // The response arrives asynchronously, so the test polls for up to 10 s before checking
        // the recorder version and that a receipt time was stamped.
        assertTrue(h.waitUntil(() -> !seen.responses.isEmpty(), 10000));
        assertEquals(Integer.valueOf(Recorder.RECORDER_VERSION_CODE), seen.responses.get(0).recorderVersionCode);
        assertNotNull(seen.responses.get(0).receiptTime);
    }

    @Test
    public void unacknowledgedRaceStartIsResentThenReportedFailed() throws Exception {
        // With acknowledgements withheld, the RaceStarted goes unanswered, so it is resent until
        // its attempts run out and the failure dialog appears.
        h.recorder("acks off");
        startRace();
        String failed = h.app.getString(R.string.error_title_start_message_failed);
        assertTrue(h.waitUntil(() -> failed.equals(h.dialogTitle()), 30000));
        // Every resent copy must carry the same messageId as the first one.
        assertTrue(h.waitUntil(() -> starts().size() >= ReliableSender.MAX_ATTEMPTS, 10000));
        for (RaceStarted resent : starts()) {
            assertEquals(starts().get(0).messageId, resent.messageId);
        }
        // The harness must have caught no exception along the way.
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void acknowledgedRaceStartIsNotResent() throws Exception {
        startRace();
        // The live sender's held messages. They are read inside synchronized (held) because other
        // threads change them.
        SendCommandCollection held = ((BaseApplication) h.app).getConnection().sender.reliableSender.queuedMessages;
        assertTrue(h.waitUntil(() -> {
            synchronized (held) {
                return !starts().isEmpty() && !held.unacknowledged.containsKey(starts().get(0).messageId);
            }
        }, 10000));
        // Waiting one acknowledgement timeout plus a second gives any wrongful resend time to
        // happen before the count is checked.
        h.settle(ReliableSender.ACK_TIMEOUT_MILLIS + 1000);
        assertEquals(1, starts().size());
        assertNull(h.dialogTitle());
    }

    @Test
    public void unreadableFrameIsReportedAndExplainedWhenTheRecorderIsNewer() throws Exception {
        // Well-formed JSON whose type names a class the app does not have, so converting it fails.
        String unknownType = "{\"type\":\"au.com.pribetia.wirelesstiming.event.NotKnownHere\",\"messageId\":7}";
        h.recorder("frame " + unknownType);
        assertTrue(h.waitUntil(() -> !seen.unreadable.isEmpty(), 10000));
        assertEquals(unknownType, seen.unreadable.get(0).message);
        // With no newer client on offer, the failure is only posted on the bus and no dialog is
        // shown.
        assertNull(h.dialogTitle());
        // With a newer client on offer, the screen tells the user why a frame was not understood.
        h.recorder("offer");
        String update = h.app.getString(R.string.info_title_update_available);
        assertTrue(h.waitUntil(() -> update.equals(h.dialogTitle()), 10000));
        // A frame that is not JSON at all. After the update offer it brings up the
        // conversion-failed dialog, while the connection stays up.
        h.recorder("frame not json");
        String notUnderstood = h.app.getString(R.string.info_title_message_conversion_failed);
        assertTrue(h.waitUntil(() -> notUnderstood.equals(h.dialogTitle()), 10000));
        assertEquals("Connected", h.text("connectionState"));
        assertTrue(h.thrown.isEmpty());
    }

    private void startRace() throws Exception {
        // Marshals event 3 heat 2 and waits until the stopwatch shows its zero text. Only then
        // does the volume-up key start the race.
        h.recorder("marshal 3 2 Boys 100m");
        String ready = h.app.getString(R.string.start_time_zero);
        assertTrue(h.waitUntil(() -> ready.equals(h.text("stopWatch")), 10000));
        h.key("volume_up");
    }

    private List<RaceStarted> starts() {
        // Rebuilt on each call, so waits and loops always see the RaceStarted messages received so
        // far, in arrival order.
        List<RaceStarted> starts = new ArrayList<RaceStarted>();
        for (Object m : h.recorder.received) {
            if (m instanceof RaceStarted) {
                starts.add((RaceStarted) m);
            }
        }
        return starts;
    }
}
