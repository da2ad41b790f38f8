package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ping and pong heartbeat with the stand-in Recorder, on shortened timings: a ping every 200 ms, a pong
 * overdue after 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatMonitorTest {

    /**
     * The defaults are saved because setUp changes these static fields. Without the restore in
     * tearDown, later tests in the same JVM would run on the short timings.
     */
    private final long pingInterval = HeartbeatMonitor.PING_INTERVAL_MILLIS;
    private final long pongOverdue = HeartbeatMonitor.PONG_OVERDUE_MILLIS;
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // Set before the app starts, so the first ping already uses them.
        HeartbeatMonitor.PING_INTERVAL_MILLIS = 200;
        HeartbeatMonitor.PONG_OVERDUE_MILLIS = 3000;
        h = new AppHarness(System.out).start();
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 20000));
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
        HeartbeatMonitor.PING_INTERVAL_MILLIS = pingInterval;
        HeartbeatMonitor.PONG_OVERDUE_MILLIS = pongOverdue;
    }

    private int count(Class<? extends Message> type) {
        int n = 0;
        for (Message m : h.recorder.received) {
            n += type.isInstance(m) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void withheldPongsMakeTheAppLocateAndConnectAgain() throws Exception {
        h.recorder("pongs off");
        // A second ClientConfigRequest means the app registered again after dropping the silent
        // connection.
        assertTrue(h.waitUntil(() -> count(ClientConfigRequest.class) == 2, 30000));
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 10000));
    }

    /** Each answered ping clears the wait, so a later one is sent and the connection kept. */
    @Test
    public void answeredPingsKeepTheConnection() throws Exception {
        // 20 pings at 200 ms take about 4 s, past the 3 s limit. So if pongs were not clearing the
        // wait, a second registration would appear.
        assertTrue(h.waitUntil(() -> count(WTPing.class) >= 20, 30000));
        assertEquals(1, count(ClientConfigRequest.class));
    }

    /** A ping from the Recorder, as read from the socket, is answered with a pong for it. */
    @Test
    public void theRecordersPingsAreAnswered() throws Exception {
        WTPing ping = new WTPing(900, 1234, true);
        // Given a receipt time as if it had been read from the socket. The pong must echo ping 900
        // and its start time 1234.
        ping.receiptTime = 1L;
        EventBus.getDefault().post(ping);
        assertTrue(h.waitUntil(() -> {
            for (Message m : h.recorder.received) {
                if (m instanceof WTPong && ((WTPong) m).pingMessageId == 900 && ((WTPong) m).localStartTime == 1234) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
