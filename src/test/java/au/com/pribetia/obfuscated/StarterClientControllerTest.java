/*
 * Tests StarterClientController's response to a start input without starting the harness, so no
 * Recorder or connection exists. Each test sets the race state or clock sync on the app's event
 * router and calls handleTimingAction. It then reads what reached the default EventBus from the
 * subscriber's list. The synced helper writes the sync result directly, and tearDown drops the
 * default bus so the next test gets a fresh one.
 */
package au.com.pribetia.obfuscated;

import android.os.Looper;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.RaceStartedBeforeReady;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a start input sends, by race state and clock sync. Offline, so each message the controller
 * sends comes back as the RecorderEvent of its failed send.
 */
@RunWith(RobolectricTestRunner.class)
public class StarterClientControllerTest {

    private final AppHarness h = new AppHarness(System.out);
    private final BaseApplication app = (BaseApplication) h.app;
    private final StarterClientController controller = new StarterClientController(app, new AppVersion(1));
    /**
     * A copy-on-write list, so it can be read and cleared while the bus adds to it.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<Object>();
    /**
     * The onEvent methods are public so EventBus finds them by reflection on this anonymous class;
     * RecorderEvents are unwrapped to the message that failed to send.
     */
    public final Object subscriber = new Object() {
        public void onEvent(RecorderEvent e) {
            posted.add(e.message);
        }

        public void onEvent(SyncPendingEvent e) {
            posted.add(e);
        }
    };

    @Before
    public void setUp() {
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void onlyAMarshalledRaceStartsAndAStartedOneIgnoresTheInput() {
        synced(250);
        // Indexed by RaceState ordinal, so the array must follow the enum's order and count; null
        // means the input sends nothing in that state.
        Class<?>[] expected = {RaceStartedBeforeReady.class, RaceStarted.class, null, RaceStartedBeforeReady.class};
        for (RaceState state : RaceState.values()) {
            app.getEventRouter().update("test", new RaceSnapshot(state, 7, null, null, 0));
            // Cleared after the update, so only what handleTimingAction sends is counted.
            posted.clear();
            controller.handleTimingAction(1000, 42);
            Class<?> want = expected[state.ordinal()];
            // The state name is the failure message, so a mismatch names the state that broke.
            assertEquals(state.name(), want == null ? 0 : 1, posted.size());
            if (want == RaceStarted.class) {
                RaceStarted sent = (RaceStarted) posted.get(0);
                assertEquals(Integer.valueOf(7), sent.raceId);
                // Input time 1000 plus sync offset 250 gives 1250, both in the message and in the
                // router's start time.
                assertEquals(Long.valueOf(1250), sent.serverStartTime);
                assertEquals(Integer.valueOf(42), sent.audioLevel);
                assertEquals(Long.valueOf(1250), Long.valueOf(app.getEventRouter().state.startTime));
            } else if (want != null) {
                assertEquals(state.name(), want, posted.get(0).getClass());
            }
        }
    }

    @Test
    public void unsyncedClocksDeferTheStartWithItsOwnTime() {
        app.getEventRouter().update("test", new RaceSnapshot(RaceState.Marshalled, 7, null, null, 0));
        // No sync result is set, so the start is deferred and only a SyncPendingEvent is posted.
        controller.handleTimingAction(1000, null);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0) instanceof SyncPendingEvent);
        synced(-300);
        // One second of looper time lets the deferred start run once the sync exists; 1000 +
        // (-300) = 700 shows it keeps the input's own time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, posted.size());
        assertEquals(Long.valueOf(700), ((RaceStarted) posted.get(1)).serverStartTime);
    }

    @Test
    public void destroyEndsTheFiveMinuteConfigSends() throws Exception {
        controller.onCreate();
        EventBus.getDefault().post(new ClientConfigResponse(1, null, null, null, RaceState.Unmarshalled, null, null, 1,
                null, null, null, null, null));
        // waitUntil steps the main looper so the config response can schedule configSender on the
        // handler; onDestroy must then remove it.
        assertTrue(h.waitUntil(() -> controller.handler.hasCallbacks(controller.configSender), 5000));
        controller.onDestroy();
        assertFalse(controller.handler.hasCallbacks(controller.configSender));
    }

    private void synced(long offsetMillis) {
        // The stats arguments are fixed; only the offset varies per test.
        app.getEventRouter().lastSync = new SyncClocksCompletedEvent(new ClockOffset(offsetMillis), new SyncClockStats(10, 10, 1, true));
    }
}
