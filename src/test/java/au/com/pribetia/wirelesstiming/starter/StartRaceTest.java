/*
 * Runs race starts end to end against the Recorder that AppHarness drives. Tests marshal a race
 * through Recorder commands and trigger a start by volume key, volume broadcast or a scripted
 * audio signal. They then check the messages the Recorder received, the EventRouter's state, the
 * reliable sender's unacknowledged map and the screen. The harness is made in setUp, so
 * preferences and sticky broadcasts can be set before h.start(); tearDown also clears the audio
 * source.
 */
package au.com.pribetia.wirelesstiming.starter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.obfuscated.BaseApplication;
import au.com.pribetia.obfuscated.EventRouter;
import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.obfuscated.StarterDeviceConfig;
import au.com.pribetia.obfuscated.VolumeRockerHelper;
import au.com.pribetia.obfuscated.WtBaseActivity;
import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.DeviceConfigChanged;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.RaceStartedBeforeReady;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import standin.Recorder;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Race starts against the stand-in Recorder: volume keys, audio jack, resend dialog, race screen, config. */
@RunWith(RobolectricTestRunner.class)
public class StartRaceTest {

    /**
     * Upper bound in ms for each waitUntil; a wait returns as soon as its condition holds.
     */
    private static final long WAIT = 20000;
    private AppHarness h;

    @Before
    public void setUp() {
        h = new AppHarness(System.out);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
        // The audio source is held statically by ShadowAudioRecord, so it is cleared here to keep
        // it from feeding the next test.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void volumeKeyStartsTheMarshalledRaceOnceAndRunsTheStopwatch() throws Exception {
        h.start();
        marshalAndSync();
        // Read just before the key press; plus the sync offset it gives the expected server time,
        // so a press at 1000 with offset 250 must send serverStartTime 1250.
        long pressed = ShadowSystem.currentTimeMillis(); // the app's clock
        long offset = router().lastSync.offset.millis;
        h.key("volume_up");
        assertTrue(h.waitUntil(() -> received(RaceStarted.class).size() == 1, WAIT));
        RaceStarted sent = received(RaceStarted.class).get(0);
        assertEquals(router().state.raceId, sent.raceId);
        assertEquals(pressed + offset, (long) sent.serverStartTime);

        // First waits for the stopwatch to leave 00:00.0, then for it to change again, proving it
        // keeps running.
        assertTrue(h.waitUntil(() -> h.text("stopWatch") != null && !"00:00.0".equals(h.text("stopWatch")), WAIT));
        String shown = h.text("stopWatch");
        assertTrue(h.waitUntil(() -> !shown.equals(h.text("stopWatch")), WAIT));

        // A second key after the start must send nothing more, so the count of both start messages
        // together stays 1.
        h.key("volume_down");
        h.settle(1500);
        assertEquals(1, received(RaceStarted.class).size() + received(RaceStartedBeforeReady.class).size());
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void volumeKeyBeforeMarshallingSendsRaceStartedBeforeReady() throws Exception {
        h.start();
        // Waits only for a clock sync and marshals nothing, so the race is not ready when the key
        // is pressed.
        assertTrue(h.waitUntil(() -> router().lastSync != null, WAIT));
        h.key("volume_up");
        assertTrue(h.waitUntil(() -> received(RaceStartedBeforeReady.class).size() == 1, WAIT));
        assertTrue(received(RaceStarted.class).isEmpty());
    }

    @Test
    public void volumeChangeWhileHiddenStartsTheRaceThroughTheService() throws Exception {
        h.start();
        marshalAndSync();
        // With the activity hidden, the volume broadcast has to be handled by the service rather
        // than by the activity's key handling.
        h.home();
        h.app.sendBroadcast(new Intent(VolumeRockerHelper.VOLUME_CHANGED_ACTION));
        assertTrue(h.waitUntil(() -> received(RaceStarted.class).size() == 1, WAIT));
        assertEquals(router().state.raceId, received(RaceStarted.class).get(0).raceId);
    }

    @Test
    public void unacknowledgedStartOffersResendAndOkSendsANewMessageForIt() throws Exception {
        h.start();
        // The Recorder stops acknowledging, so the start stays unacknowledged and the resend
        // dialog appears.
        h.recorder("acks off");
        marshalAndSync();
        h.key("volume_up");
        assertTrue(h.waitUntil(() -> "Race start not acknowledged".equals(h.dialogTitle()), WAIT));
        RaceStarted first = received(RaceStarted.class).get(0);
        h.dialog("positive");
        // A resend is a new message, with a new messageId but the same raceId and serverStartTime.
        assertTrue(h.waitUntil(() -> last(RaceStarted.class).messageId != first.messageId, WAIT));
        assertEquals(first.raceId, last(RaceStarted.class).raceId);
        assertEquals(first.serverStartTime, last(RaceStarted.class).serverStartTime);
        // Once the resent start is acknowledged, a config response must not send it again.
        long resent = last(RaceStarted.class).messageId;
        h.recorder("acks on");
        // Once acks are back on, the resent id leaving the unacknowledged map shows it was
        // acknowledged.
        assertTrue(h.waitUntil(() -> !held().containsKey(resent), WAIT));
        int copies = received(RaceStarted.class).size();
        int configs = received(DeviceConfigChanged.class).size();
        // A ClientConfigResponse with the race Marshalled is injected as a raw frame; the test
        // waits for the DeviceConfigChanged that follows it and then checks the RaceStarted count
        // has not grown.
        h.recorder("frame " + new ObjectMapper().writeValueAsString(new ClientConfigResponse(99, null, first.raceId,
                null, RaceState.Marshalled, null, null, Recorder.RECORDER_VERSION_CODE, null, null, null, null, null)));
        assertTrue(h.waitUntil(() -> received(DeviceConfigChanged.class).size() > configs, WAIT));
        // Gives a resend, if one were sent, time to reach the Recorder before the count is
        // compared.
        h.settle(500);
        assertEquals(copies, received(RaceStarted.class).size());
    }

    @Test
    public void cancelDropsTheUnacknowledgedStart() throws Exception {
        h.start();
        h.recorder("acks off");
        marshalAndSync();
        h.key("volume_up");
        assertTrue(h.waitUntil(() -> "Race start not acknowledged".equals(h.dialogTitle()), WAIT));
        long id = received(RaceStarted.class).get(0).messageId;
        // Before the dialog is answered the start is held for resending; Cancel must remove it
        // from the map.
        assertTrue(held().containsKey(id));
        h.dialog("negative");
        assertTrue(h.waitUntil(() -> h.dialog() == null, WAIT));
        assertTrue(!held().containsKey(id));
    }

    @Test
    public void audioSignalPastTheThresholdStartsTheRaceWithItsLevel() throws Exception {
        // Written before h.start(), so the app starts with the jack input on and the CLOSED signal
        // mode.
        PreferenceManager.getDefaultSharedPreferences(h.app).edit().putBoolean("input.audiojack", true)
                .putString("audiojack.signal", "CLOSED").commit();
        // A one-element array lets the anonymous source read a flag the test flips later.
        boolean[] signal = {false};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Past the 50% CLOSED threshold once the contact closes, clipping the line, else silence.
                Arrays.fill(buffer, offset, offset + size, signal[0] ? Short.MIN_VALUE : 0);
                try {
                    // The 10 ms sleep paces reads like a live recording; an interrupt ends the
                    // read with 0 samples.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        h.start();
        // Sticky, so a receiver registered later still sees the jack plugged; state 1 with
        // microphone 1 is a headset with a mic.
        h.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        marshalAndSync();
        // The signal starts only after marshalling, so it starts a ready race instead of sending
        // RaceStartedBeforeReady.
        signal[0] = true;
        assertTrue(h.waitUntil(() -> received(RaceStarted.class).size() == 1, WAIT));
        // Short.MIN_VALUE in every sample is full scale, which the app reports as level 100.
        assertEquals(Integer.valueOf(100), received(RaceStarted.class).get(0).audioLevel);
        assertTrue(h.waitUntil(() -> "Audio start accepted, level 100".equals(h.latestToast()), WAIT));
    }

    @Test
    public void raceScreenShowsTheRaceFlashesOnMarshalAndTellsRaceOver() throws Exception {
        h.start();
        connected();
        int white = h.app.getResources().getColor(R.color.White);
        h.recorder("marshal 3 2 Boys 100m");
        // Marshalling flashes the content background white and then changes it back; the two waits
        // together prove the flash.
        assertTrue(h.waitUntil(() -> background() == white, WAIT));
        assertTrue(h.waitUntil(() -> background() != white, WAIT));
        // Event 3 and Heat 2 come from the numbers in the "marshal 3 2 Boys 100m" command.
        assertEquals("Event 3 Heat 2 Boys 100m", h.text("raceDescription"));
        assertEquals("00:00.0", h.text("stopWatch"));
        h.recorder("finalise");
        assertTrue(h.waitUntil(() -> "Race over".equals(h.text("stopWatch")), WAIT));
    }

    @Test
    public void marshalBuzzesAndBeeps() throws Exception {
        h.start();
        Vibrator vibrator = (Vibrator) h.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(h.waitUntil(() -> service() != null && service().vibrationHelper != null, WAIT));
        // The shadow of the service's media player is taken before marshalling, so its state can
        // be read afterwards.
        ShadowMediaPlayer beep = shadowOf(service().vibrationHelper.player);
        connected();
        h.recorder("marshal 1 1");
        assertTrue(h.waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 100
                && beep.getState() == ShadowMediaPlayer.State.STARTED, WAIT));
    }

    @Test
    public void deviceConfigIsSentAfterRegisteringAndEveryFiveMinutes() throws Exception {
        // A sticky battery broadcast before start: level 45 on scale 50 is reported as 90 percent,
        // and AC power as charging.
        h.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        h.start();
        assertTrue(h.waitUntil(() -> received(DeviceConfigChanged.class).size() == 1, WAIT));
        StarterDeviceConfig config = (StarterDeviceConfig) received(DeviceConfigChanged.class).get(0).config;
        assertEquals(90, config.batteryLevel);
        assertTrue(config.charging);
        int requests = received(ClientConfigRequest.class).size();
        // Advances the main looper's clock by five minutes, which runs the timer that sends the
        // device config again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(h.waitUntil(() -> received(DeviceConfigChanged.class).size() == 2, WAIT));
        // Sent by the timer, not by a new registration.
        int second = h.recorder.received.indexOf(received(DeviceConfigChanged.class).get(1));
        assertEquals(requests, received(ClientConfigRequest.class, h.recorder.received.subList(0, second)).size());
    }

    private void connected() throws InterruptedException {
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), WAIT));
    }

    private void marshalAndSync() throws InterruptedException {
        h.recorder("marshal 3 2 Boys 100m");
        assertTrue(h.waitUntil(() -> router().state.raceState == RaceState.Marshalled && router().lastSync != null
                && h.text("raceDescription") != null, WAIT));
    }

    private EventRouter router() {
        return ((BaseApplication) h.app).getEventRouter();
    }

    private WTServiceImpl service() {
        // Null while no activity is on top, as after home(); otherwise the top activity is cast to
        // WtBaseActivity to reach its service.
        return h.top() == null ? null : (WTServiceImpl) ((WtBaseActivity) h.top()).service;
    }

    private java.util.Map<Long, ?> held() {
        // Messages the reliable sender still awaits an acknowledgement for, keyed by messageId;
        // the resend and cancel tests look them up by id.
        return ((BaseApplication) h.app).getConnection().sender.reliableSender.queuedMessages.unacknowledged;
    }

    private int background() {
        android.graphics.drawable.Drawable d = h.top().findViewById(android.R.id.content).getBackground();
        // Gives 0 when the background is not a plain color, so it never matches white.
        return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
    }

    private <T extends Message> List<T> received(Class<T> type) {
        return received(type, h.recorder.received);
    }

    private <T extends Message> T last(Class<T> type) {
        List<T> all = received(type);
        // The newest message of that type; throws when none has been received.
        return all.get(all.size() - 1);
    }

    /**
     * Keeps the order of receipt; passing a sublist counts only the messages before a given point.
     */
    private static <T extends Message> List<T> received(Class<T> type, List<Message> from) {
        List<T> found = new ArrayList<T>();
        for (Message m : from) {
            if (type.isInstance(m)) {
                found.add(type.cast(m));
            }
        }
        return found;
    }
}
