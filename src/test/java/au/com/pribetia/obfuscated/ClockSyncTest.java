/*
 * Drives the app through AppHarness against the harness's Recorder. Checks the clock offset the
 * EventRouter records, the count of completed syncs the Recorder received, the time sent with a
 * race start, and the stamp on a log line. A fresh harness is built before each test and stopped
 * after it, and most tests first wait for the sync that follows connecting.
 */
package au.com.pribetia.obfuscated;

import android.content.Intent;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.EndOSyncEvent;
import au.com.pribetia.wirelesstiming.event.RaceStarted;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Clock sync with the stand-in Recorder. The app runs on Robolectric's clock (which starts near 1970 and moves
 * only as the harness steps the main looper) and the stand-in on the real one, so the offset is about their
 * difference: tests check it against that difference, read before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockSyncTest {

    private AppHarness h;
    private EventRouter router;

    @Before
    public void setUp() throws Exception {
        // The loggers' offset is static: drop the one an earlier test left.
        ServerTimeLoggerFactory.INSTANCE.timeOffset.offsetMillis = null;
        h = new AppHarness(System.out);
        router = ((BaseApplication) h.app).getEventRouter();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** Real time less the app's time. */
    private static long realLessAppTime() {
        // Since the app clock moves only with the looper, this difference grows with real time;
        // read before and after a sync, it brackets the offset.
        return Instant.now().toEpochMilli() - ShadowSystem.currentTimeMillis();
    }

    private int nrSyncs() {
        int n = 0;
        for (Message m : h.recorder.received) {
            // Counts only the EndOSyncEvents that report received responses, so a sync that got no
            // answer is not counted.
            n += m instanceof EndOSyncEvent && ((EndOSyncEvent) m).receivedResponses ? 1 : 0;
        }
        return n;
    }

    private long syncAfterConnecting() throws Exception {
        h.start();
        assertTrue(h.waitUntil(() -> router.lastSync != null && h.text("syncClocksState").startsWith("Clocks synced"), 20000));
        return router.lastSync.offset.millis;
    }

    @Test
    public void syncsOnceConnectedAndShowsTheOffset() throws Exception {
        long before = realLessAppTime();
        h.start();
        assertTrue(h.waitUntil(() -> h.text("syncClocksState").startsWith("Clocks synced"), 20000));
        long after = realLessAppTime();
        Matcher m = Pattern.compile("offset (-?\\d+) ms").matcher(h.text("syncClocksState"));
        assertTrue(h.text("syncClocksState"), m.find());
        long offset = Long.parseLong(m.group(1));
        // Allows 50 ms of slack on each side; e.g. before 1000 and after 1200 accept offsets from
        // 950 to 1250.
        assertTrue(before + " <= " + offset + " <= " + after, before - 50 <= offset && offset <= after + 50);
        assertTrue(h.waitUntil(() -> nrSyncs() == 1, 10000));
    }

    /** With the app's clock held still, request and response are sent and read at one app time. */
    @Test
    public void offsetIsRecorderTimeLessTheMidpointOfRequestAndResponse() throws Exception {
        syncAfterConnecting();
        // Cleared so the loop below waits for the sync that SyncPendingEvent starts, not the one
        // from connecting.
        router.lastSync = null;
        long appTime = ShadowSystem.currentTimeMillis();
        long realBefore = Instant.now().toEpochMilli();
        EventBus.getDefault().post(new SyncPendingEvent());
        long end = realBefore + 20000;
        // Polls with Thread.sleep, which does not step the main looper, so appTime stays the app's
        // time throughout; gives up after 20 s of real time.
        while ((router.lastSync == null || nrSyncs() < 2) && Instant.now().toEpochMilli() < end) {
            Thread.sleep(10);
        }
        long realAfter = Instant.now().toEpochMilli();
        assertNotNull(router.lastSync);
        long offset = router.lastSync.offset.millis;
        // With request and response both at appTime, offset is Recorder time less appTime, and
        // that Recorder time lies between realBefore and realAfter. E.g. appTime 5000 and real
        // times 900000 to 900100 allow 895000 to 895100, with no slack.
        assertTrue(realBefore - appTime + " <= " + offset + " <= " + (realAfter - appTime),
                realBefore - appTime <= offset && offset <= realAfter - appTime);
        assertEquals(2, nrSyncs());
    }

    @Test
    public void aChangeOfTheDeviceClockSyncsAgain() throws Exception {
        syncAfterConnecting();
        // A device clock change reaches the app as this broadcast and must start a second sync.
        h.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(h.waitUntil(() -> nrSyncs() == 2 && router.lastSync != null, 20000));
        assertTrue(h.text("syncClocksState").startsWith("Clocks synced"));
    }

    /** A start while the clocks are not synced asks for a sync and is sent once it is done, at its own time. */
    @Test
    public void aStartBeforeTheSyncWaitsForItAndIsSentInRecorderTime() throws Exception {
        syncAfterConnecting();
        h.recorder("marshal 3 2");
        // Waits for the Marshalled state before the key press below.
        assertTrue(h.waitUntil(() -> router.state.raceState == RaceState.Marshalled, 10000));
        router.lastSync = null;
        long pressed = ShadowSystem.currentTimeMillis();
        h.key("volume_up");
        assertTrue(h.waitUntil(() -> startSent() != null && nrSyncs() == 2, 20000));
        // serverStartTime must be the press time moved into Recorder time by the new offset; e.g.
        // pressed 4000 with offset 895000 gives 899000.
        assertEquals(pressed + router.lastSync.offset.millis, (long) startSent().serverStartTime);
    }

    private RaceStarted startSent() {
        for (Message m : h.recorder.received) {
            if (m instanceof RaceStarted) {
                return (RaceStarted) m;
            }
        }
        return null;
    }

    @Test
    public void aLogLineWrittenAfterTheSyncCarriesRecorderTime() throws Exception {
        syncAfterConnecting();
        // Waits for the offset to reach the loggers' shared factory; a line logged before that
        // would carry app time.
        assertTrue(h.waitUntil(() -> ServerTimeLoggerFactory.INSTANCE.timeOffset.offsetMillis != null, 10000));
        AppLog.info("WT.ClockSyncTest", "after the sync");
        long real = Instant.now().toEpochMilli();
        String log = new String(Files.readAllBytes(new File(h.app.getFilesDir(), "logs/application.log").toPath()),
                StandardCharsets.UTF_8);
        // Multiline mode lets ^ match each line start; the group takes the two leading space-free
        // tokens, date and time, before :INFO.
        Matcher m = Pattern.compile("(?m)^(\\S+ \\S+):INFO .*after the sync").matcher(log);
        assertTrue(log, m.find());
        // Parsed in the default time zone. App time sits near 1970, so a stamp within 10 s of real
        // time shows the Recorder offset was applied.
        long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(m.group(1)).getTime();
        assertTrue(m.group(1), Math.abs(stamped - real) < 10000);
    }
}
