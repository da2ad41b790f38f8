/*
 * Runs the app under AppHarness with its Recorder on loopback. Each test steers the app through
 * preferences, menu items, posted events and raw UDP datagrams, then waits on the connection state
 * text, dialog messages and toasts. Most tests begin with connectThenDisconnect, which leaves the
 * app connected once, synced and then disconnected by hand, so later steps start from an idle app.
 * searchOn builds on it to switch to auto-locate on a chosen broadcast port, and tearDown stops
 * whichever harness a test built.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.EndOSyncEvent;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating the Recorder and the connection screen, with the app and the stand-in Recorder on
 * loopback. Beacons go to the broadcast port only: the multicast listener finds no interface here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {

    /**
     * In milliseconds; used for every wait and as the accept timeout of the silent server socket.
     */
    private static final long TIMEOUT = 20000;
    private AppHarness h;
    /**
     * Released by the first DisconnectEvent once serverSettingChangeWhileConnectingRestartsIt
     * subscribes.
     */
    private final CountDownLatch staleAttemptClosed = new CountDownLatch(1);

    @After
    public void tearDown() throws Exception {
        // h stays null when a test fails before any harness is built.
        if (h != null) {
            h.stop();
        }
    }

    @Test
    public void beaconOnTheBroadcastPortConnectsThroughSearchingAndConnecting() throws Exception {
        h = new AppHarness(System.out);
        // Successive distinct texts of the state line, in the order shown.
        List<String> states = new ArrayList<String>();
        // Watches the state line from the moment the activity shows, before the service starts.
        h.app.registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override public void onActivityPostResumed(Activity activity) {
                TextView state = activity.findViewById(R.id.connectionState);
                // Activities without the connection state view are passed over.
                if (state == null) {
                    return;
                }
                state.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        // Repeated settings of the same text are recorded once, e.g. Searching,
                        // Searching, Connecting yields two entries, so the list below must match
                        // exactly.
                        if (states.isEmpty() || !states.get(states.size() - 1).equals(s.toString())) {
                            states.add(s.toString());
                        }
                    }
                });
            }
        });
        h.start(true);
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
        assertEquals(Arrays.asList("Searching", "Connecting", "Connected"), states);
        // shownTitles lists every dialog ever shown, so exactly these two titled dialogs appeared,
        // in this order, and none is showing at the end.
        assertEquals(Arrays.asList("Looking for the Recorder", "Connecting to the Recorder"), shownTitles());
        assertNull(h.dialog());
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void disconnectAndConnectMenuItemsAct() throws Exception {
        connectThenDisconnect();
        h.menu("menu_connect");
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
        assertTrue(h.thrown.isEmpty());
    }

    /** The socket cannot be opened: the WebSocket closes with "cannot connect" (not a failed connect call). */
    @Test
    public void portWithNothingListeningShowsNoRecorderAtTheLocation() throws Exception {
        connectThenDisconnect();
        int dead;
        // Port 0 binds any free loopback port; the socket closes at the end of the try, so nothing
        // listens there when the app connects.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = free.getLocalPort();
        }
        h.pref("recorder.port", Integer.toString(dead));
        h.menu("menu_connect");
        assertTrue(h.waitUntil(() -> h.dialogMessage() != null && h.dialogMessage().startsWith("No Recorder"), TIMEOUT));
        assertEquals("No Recorder found at 127.0.0.1:" + dead + ". Check the Recorder host and port in the server settings.", h.dialogMessage());
        assertEquals("Disconnected", h.text("connectionState"));
        // Exiting while the refused connection waits for its retry: the retry must not run.
        h.menu("menu_exit");
        h.step();
        // The exit asks for confirmation, and the positive button gives it.
        h.dialog("positive");
        assertTrue(h.waitUntil(() -> h.top() == null, TIMEOUT));
        h.step();
        // Moves the main looper 10 s ahead, so a retry scheduled by the refused connection would
        // come due while the harness still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void connectionThatCannotStartShowsTheConnectionFailedToast() throws Exception {
        connectThenDisconnect();
        // A host containing a space; the expected toast is the one for a connect call that fails
        // at once, unlike the closed socket above.
        h.pref("recorder.host", "recorder pc");
        h.menu("menu_connect");
        // The toast names the host and the unchanged Recorder port, joined by a colon.
        String expected = "Could not connect to the Recorder at recorder pc:" + h.recorder.getListeningPort();
        assertTrue(h.waitUntil(() -> expected.equals(h.latestToast()), TIMEOUT));
        assertEquals("Disconnected", h.text("connectionState"));
    }

    @Test
    public void beaconThatIsNotJsonShowsCouldNotParseNamingTheBroadcastChannel() throws Exception {
        int port = searchOnSilentPort();
        assertEquals("Searching", h.text("connectionState"));
        // Sends one UTF-8 datagram, which is not JSON, to the port the app now listens on.
        send(port, "not a beacon");
        assertTrue(h.waitUntil(() -> h.dialogMessage() != null && h.dialogMessage().startsWith("Could not read"), TIMEOUT));
        assertEquals("Could not read the Recorder beacon received on the broadcast channel (port " + port + ")."
                + " The Recorder may need a newer version of this app.", h.dialogMessage());
        // A beacon that cannot be read leaves the app disconnected, not still searching.
        assertEquals("Disconnected", h.text("connectionState"));
    }

    @Test
    public void multicastEventsNameTheMulticastChannelAndPort() throws Exception {
        connectThenDisconnect();
        // Posted straight on the bus with no datagram; the true argument must yield the multicast
        // wording checked below.
        EventBus.getDefault().post(new BeaconMessageNotParsed(true));
        int port = AppSettings.getBeaconPort(PreferenceManager.getDefaultSharedPreferences(h.app));
        assertTrue(h.waitUntil(() -> h.dialogMessage() != null, TIMEOUT));
        assertTrue(h.dialogMessage(), h.dialogMessage().contains("on the multicast channel (port " + port + ")"));
    }

    @Test
    public void broadcastPortInUseShowsListenerStartFailedNamingTheBroadcastChannel() throws Exception {
        // Holding this socket for the whole try keeps the port taken while the app tries to listen
        // on it.
        try (DatagramSocket taken = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            searchOn(taken.getLocalPort());
            assertTrue(h.waitUntil(() -> h.dialogMessage() != null, TIMEOUT));
            assertTrue(h.dialogMessage(), h.dialogMessage().startsWith("Could not start listening for the Recorder beacon on the broadcast channel: "));
        }
    }

    @Test
    public void serverSettingChangeWhileLocatingRestartsIt() throws Exception {
        searchOnSilentPort();
        assertEquals("Searching", h.text("connectionState"));
        // recorder.host and recorder.port still name the stand-in.
        h.pref("recorder.auto.locate", "false");
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
    }

    @Test
    public void broadcastPortChangeWhileLocatingListensOnTheNewPort() throws Exception {
        searchOnSilentPort();
        // A fresh free UDP port, distinct from the one the app is listening on.
        int other = freePort();
        h.pref("recorder.beacon.port.broadcast", Integer.toString(other));
        // The beacon names the loopback address and the Recorder's listening port; only a listener
        // moved to the new port can receive it.
        send(other, "{\"recorderLocation\":\"127.0.0.1:" + h.recorder.getListeningPort() + "\"}");
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
    }

    @Test
    public void returningToTheAppConnectsItWhenIdle() throws Exception {
        connectThenDisconnect();
        // Leaves the app in the background while it is disconnected.
        h.home();
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        h.app.startActivity(h.app.getPackageManager().getLaunchIntentForPackage(h.app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
    }

    @Test
    public void serverSettingChangeWhileConnectingRestartsIt() throws Exception {
        connectThenDisconnect();
        // An anonymous subscriber on the default bus; EventBus finds onEvent by its name and
        // parameter type.
        EventBus.getDefault().register(new Object() {
            public void onEvent(DisconnectEvent e) {
                staleAttemptClosed.countDown();
            }
        });
        String recorderPort = Integer.toString(h.recorder.getListeningPort());
        // Accepts the connection but never answers the WebSocket handshake.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Bounds accept below, so a connection that never comes fails the test instead of
            // hanging it.
            silent.setSoTimeout((int) TIMEOUT);
            h.pref("recorder.port", Integer.toString(silent.getLocalPort()));
            h.menu("menu_connect");
            // Waiting for the accept ensures the attempt has reached this socket before the state
            // is checked.
            try (Socket accepted = silent.accept()) {
                assertTrue(h.waitUntil(() -> "Connecting".equals(h.text("connectionState")), TIMEOUT));
                // Pointing the port back at the Recorder while connecting must drop the silent
                // attempt and connect anew.
                h.pref("recorder.port", recorderPort);
                assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), TIMEOUT));
            }
        }
        // The attempt given up closes now that its server has gone: let it post that before the
        // harness drops the EventBus.
        assertTrue(staleAttemptClosed.await(TIMEOUT, TimeUnit.MILLISECONDS));
    }

    /** Switches to auto-locate on a port that no beacon reaches, and connects by the menu. */
    private int searchOnSilentPort() throws Exception {
        int port = freePort();
        // No datagram is ever sent to this port, so the app stays Searching.
        searchOn(port);
        return port;
    }

    private void searchOn(int port) throws Exception {
        connectThenDisconnect();
        h.pref("recorder.beacon.port.broadcast", Integer.toString(port));
        // Written straight to the shared preferences as a boolean, with commit so it is stored
        // before the menu acts.
        PreferenceManager.getDefaultSharedPreferences(h.app).edit().putBoolean("recorder.auto.locate", true).commit();
        h.menu("menu_connect");
    }

    /**
     * Connects by the host and port settings, then disconnects by the menu once the app would not
     * connect again by itself: after the clock sync, with no message awaiting its answer (one that
     * cannot be sent again reconnects).
     */
    private void connectThenDisconnect() throws Exception {
        h = new AppHarness(System.out).start();
        // The reliable sender's queue; peekNext returning null means no message waits for its
        // answer.
        SendCommandCollection awaiting = ((BaseApplication) h.app).getConnection().sender.reliableSender.queuedMessages;
        // All three must hold at once: connected, a sync reported to the Recorder, and an empty
        // queue.
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState"))
                && h.recorder.received.stream().anyMatch(m -> m instanceof EndOSyncEvent) && awaiting.peekNext() == null, TIMEOUT));
        // Past the check 200 ms after the activity resumed, which would connect an idle app again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        h.menu("menu_disconnect_in_dropdown");
        assertTrue(h.waitUntil(() -> "Disconnected".equals(h.text("connectionState")), TIMEOUT));
    }

    private List<String> shownTitles() {
        List<String> titles = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // alertTitle belongs to the platform, not R, so its id is looked up by name; a dialog
            // without a TextView title adds null.
            View title = d.getWindow().getDecorView().findViewById(h.app.getResources().getIdentifier("alertTitle", "id", "android"));
            titles.add(title instanceof TextView ? ((TextView) title).getText().toString() : null);
        }
        return titles;
    }

    /** Activity callbacks that do nothing unless overridden. */
    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free UDP port, released again when the socket
        // closes.
        try (DatagramSocket free = new DatagramSocket(0)) {
            return free.getLocalPort();
        }
    }

    private static void send(int port, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // An unbound socket sends from any free port; only the destination port matters.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        }
    }
}
