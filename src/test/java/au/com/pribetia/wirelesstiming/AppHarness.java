package au.com.pribetia.wirelesstiming;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import au.com.pribetia.obfuscated.BaseApplication;
import au.com.pribetia.obfuscated.Connection;
import au.com.pribetia.obfuscated.DisconnectEvent;
import au.com.pribetia.obfuscated.HeartbeatMonitor;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import de.tavendo.autobahn.WebSocketConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Recorder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part for the app in Robolectric, for the start command and the tests:
 * starts the stand-in Recorder, launches the app as on a launcher tap, runs the main looper in step
 * with real time, and hosts the service and activities the app starts and stops (Robolectric only
 * records startService, stopService, bindService and startActivity). Actions that find nothing to act on throw
 * IllegalStateException; exceptions the app throws while the looper runs, and those its EventBus
 * subscribers throw on any thread, are printed and kept in {@link #thrown}.
 */
public class AppHarness {

    /**
     * One looper step and one sleep. settle() and waitUntil() work in these steps, so their timing
     * is only as fine as 10 ms.
     */
    public static final long STEP_MS = 10;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because subscriber exceptions arrive on any thread.
     */
    public final List<RuntimeException> thrown = Collections.synchronizedList(new ArrayList<RuntimeException>());
    /** The intents the app started for activities outside it (e.g. the package installer). */
    public final List<Intent> startedOutside = new ArrayList<Intent>();
    public Recorder recorder;
    private final PrintStream out;
    private final ShadowApplication host = shadowOf(app);
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Connections are matched by identity, so an equals() defined by an app class can't merge two
     * of them.
     */
    private final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());
    private ServiceController<WTServiceImpl> service;
    private IBinder binder;
    /**
     * Remembers a stopService until the last connection unbinds.
     */
    private boolean stopped;
    /**
     * Each start command gets a new id, as the system gives one.
     */
    private int startId;
    /** Set by home(): the activity in front is stopped until the app starts an activity. */
    private boolean hidden;

    public AppHarness(PrintStream out) {
        this.out = out;
    }

    public AppHarness start() throws Exception {
        return start(false);
    }

    /**
     * Starts the stand-in on free loopback ports, points the settings at it (unless byBeacon: then
     * only the broadcast beacon port), grants the manifest's permissions but the denied ones,
     * launches the app and hosts the service it starts.
     */
    public AppHarness start(boolean byBeacon, String... denied) throws Exception {
        int beaconPort;
        // Port 0 lets the system pick a free UDP port. The socket is closed at once so that the
        // Recorder can bind it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            beaconPort = free.getLocalPort();
        }
        // EventBus catches a subscriber's exception and posts it as a SubscriberExceptionEvent.
        EventBus.getDefault().register(new Object() {
            public void onEvent(SubscriberExceptionEvent e) {
                thrown.add(new RuntimeException(e.causingSubscriber.getClass().getName() + " failed on " + e.causingEvent, e.throwable));
                out.println("a subscriber threw:");
                e.throwable.printStackTrace(out);
            }
        });
        // 0 lets the Recorder choose its listening port, which is read back below.
        recorder = new Recorder(0, beaconPort, out);
        recorder.begin();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("recorder.beacon.port.broadcast", Integer.toString(beaconPort));
        if (!byBeacon) {
            // Auto-locate is off, so the app connects straight to loopback instead of finding the
            // Recorder by beacon.
            prefs.putBoolean("recorder.auto.locate", false).putString("recorder.host", "127.0.0.1")
                    .putString("recorder.port", Integer.toString(recorder.getListeningPort()));
        }
        prefs.commit();
        // The permissions the manifest asks for, as granted at install on a phone.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        List<String> granted = new ArrayList<String>(Arrays.asList(permissions == null ? new String[0] : permissions));
        granted.removeAll(Arrays.asList(denied));
        host.grantPermissions(granted.toArray(new String[0]));
        host.denyPermissions(denied);
        // External storage is mounted, as on a phone (Robolectric's default is removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric plays no media: each clip the app opens plays as one second of sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // 1000 ms long, with no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // bindService then only records the connection; hostServices() delivers the real binder.
        host.declareComponentUnbindable(new ComponentName(app, WTServiceImpl.class));
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // One step delivers the service start and the bindings the first activity asked for.
        step();
        return this;
    }

    /**
     * Destroys the activities and the service, ends the stand-in and drops the default EventBus,
     * which Robolectric would otherwise keep for the next test's StarterApplication (it installs its
     * own and fails if one exists).
     */
    public void stop() throws Exception {
        // The app's socket closes on its own thread, which then posts DisconnectEvent on the default
        // EventBus: wait for that post before the bus is dropped below, or it makes a new default.
        Connection messenger = ((BaseApplication) app).connection;
        // null when the app never connected. The latch then starts at 0, so the await below
        // returns at once.
        final WebSocketConnection socket = messenger == null ? null : messenger.connection;
        final CountDownLatch closed = new CountDownLatch(socket == null ? 0 : 1);
        Object closeWatch = new Object() {
            public void onEvent(DisconnectEvent e) {
                // Only the close of this socket counts. A DisconnectEvent from an earlier
                // connection is ignored.
                if (e.connection == socket) {
                    closed.countDown();
                }
            }
        };
        if (socket != null) {
            // Registered before anything is destroyed, because destroying the activities and the
            // service is what closes the socket.
            EventBus.getDefault().register(closeWatch);
        }
        // Newest first, as the back stack unwinds. A failure is printed so that the rest are still
        // destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        activities.clear();
        if (service != null) {
            try {
                destroyService();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        // The heartbeat thread unregisters from the default EventBus as it ends: let it end
        // before that bus is dropped below.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(HeartbeatMonitor.TAG)) {
                // Bounded, so stop() can't hang on a thread that never ends.
                t.join(5000);
            }
        }
        if (recorder != null) {
            recorder.end();
        }
        // After five seconds stop() goes on regardless of the result.
        closed.await(5, TimeUnit.SECONDS);
        // The private static default instance is cleared, so the next getDefault() makes a new
        // bus.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** Presses and releases a volume key ("volume_up" or "volume_down") on the activity in front. */
    public void key(String name) {
        // -1 marks a name that is neither key.
        int code = name.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP
                : name.equals("volume_down") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
        if (code < 0) {
            throw new IllegalStateException("keys: volume_up, volume_down");
        }
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp: a short press.
        shown().onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        shown().onKeyUp(code, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** Presses Home: the activity in front is paused and stopped, the app hidden. */
    public void home() {
        // Throws if nothing is shown.
        shown();
        // The activity is stopped, not destroyed. launch() restarts it when the app next starts an
        // activity.
        activities.get(activities.size() - 1).pause().stop();
        hidden = true;
    }

    public void menu(String id) {
        Activity top = shown();
        int itemId = idOf(id);
        MenuItem item = findMenuItem(top.getWindow().getDecorView(), itemId);
        // An item not in a toolbar is clicked through the options menu Robolectric keeps.
        if (item == null) {
            shadowOf(top).clickMenuItem(itemId);
        } else if (!item.isVisible() || !item.isEnabled()) {
            // A hidden or disabled item throws, because a user couldn't press it.
            throw new IllegalStateException("menu item " + id + " is not " + (item.isVisible() ? "enabled" : "shown"));
        } else {
            top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
    }

    /** Clicks the view with this id or, if none is shown, the list row (e.g. a setting) showing this text. */
    public void click(String id) {
        View view = view(id);
        // The row search runs only when no view has the id and an activity is shown.
        view = view != null || top() == null ? view : row(top().getWindow().getDecorView(), id);
        if (view == null) {
            throw new IllegalStateException("no view " + id + " is shown");
        }
        view.performClick();
    }

    /** The row of a list in the activity in front that shows this text, or null. */
    public View row(String text) {
        return row(shown().getWindow().getDecorView(), text);
    }

    private static View row(View v, String text) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            // Inside a RecyclerView only whole rows are returned, matched by any TextView within
            // them. Elsewhere the search descends.
            View found = v instanceof RecyclerView ? (shows(child, text) ? child : null) : row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Presses the "positive", "negative" or "neutral" button of the dialog in front. */
    public void dialog(String button) {
        Dialog d = dialog();
        // Any name other than "positive" or "negative" presses the neutral button.
        int id = button.equals("positive") ? android.R.id.button1 : button.equals("negative") ? android.R.id.button2 : android.R.id.button3;
        View b = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        if (b == null || !b.isShown()) {
            throw new IllegalStateException("no dialog with a " + button + " button is shown");
        }
        b.performClick();
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            // A shown dialog takes Back before the activity, as on a phone.
            d.onBackPressed();
        } else {
            // Through the activity's key handling, which may take the key before onBackPressed.
            long now = SystemClock.uptimeMillis();
            shown().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            shown().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        }
    }

    /** Writes a setting, typed as the value already stored under the key (text if none). */
    public void pref(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored type decides the put. The wrong type would make the app's typed getter throw
        // ClassCastException.
        Object old = prefs.getAll().get(key);
        SharedPreferences.Editor e = prefs.edit();
        if (old instanceof Boolean) {
            e.putBoolean(key, Boolean.parseBoolean(value));
        } else if (old instanceof Integer) {
            // A value that doesn't parse throws NumberFormatException and writes nothing.
            e.putInt(key, Integer.parseInt(value));
        } else if (old instanceof Long) {
            e.putLong(key, Long.parseLong(value));
        } else if (old instanceof Float) {
            e.putFloat(key, Float.parseFloat(value));
        } else {
            e.putString(key, value);
        }
        e.commit();
    }

    /** Runs an operator command on the stand-in Recorder and returns what it did. */
    public String recorder(String command) {
        return recorder.command(command);
    }

    /** Runs the main looper for about ms of real time, its clock advancing with it. */
    public void settle(long ms) throws InterruptedException {
        // settle(500) runs 50 steps, any ms from 1 to 10 runs one, and 0 runs none.
        for (long t = 0; t < ms; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            step();
        }
    }

    /** Runs the main looper until the condition holds (checked after each step); false on timeout. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Wall-clock time. The condition is checked first, so one that already holds runs no step.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            settle(STEP_MS);
        }
        return true;
    }

    /** Advances the main looper by one step and hosts what the app started. */
    public void step() {
        try {
            // Advances Robolectric's clock by 10 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            hostServices();
            hostActivities();
        } catch (RuntimeException e) {
            thrown.add(e);
            out.println("the app threw:");
            e.printStackTrace(out);
        }
    }

    /** The activity in front, or null on the home screen. */
    public Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        // Robolectric keeps dismissed dialogs in this list, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** The dialog in front, or null. */
    public Dialog dialog() {
        List<Dialog> shown = shownDialogs();
        // The last one shown is in front.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The title of the dialog in front, null if none is shown. */
    public String dialogTitle() {
        return dialogText("alertTitle");
    }

    /** The message of the dialog in front, null if none is shown. */
    public String dialogMessage() {
        return dialogText("message");
    }

    /** The text of the shown view with this id (dialogs first, then the activity in front), or null. */
    public String text(String id) {
        View v = view(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The text of the latest toast, null if none was shown. */
    public String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    private String dialogText(String id) {
        Dialog d = dialog();
        // Platform dialogs use android's ids, support-library ones the app's.
        for (String pkg : new String[] {"android", app.getPackageName()}) {
            int viewId = app.getResources().getIdentifier(id, "id", pkg);
            // getIdentifier returns 0 when no such id exists.
            View v = d == null || viewId == 0 ? null : d.getWindow().getDecorView().findViewById(viewId);
            if (v instanceof TextView && v.isShown()) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    private View view(String id) {
        int viewId = idOf(id);
        View view = null;
        for (Dialog d : shownDialogs()) {
            // The first dialog holding the id wins, and dialogs are searched before the activity.
            view = view != null ? view : d.getWindow().getDecorView().findViewById(viewId);
        }
        view = view != null || top() == null ? view : top().findViewById(viewId);
        // A view that exists but isn't shown counts as absent.
        return view != null && view.isShown() ? view : null;
    }

    private Activity shown() {
        if (top() == null) {
            throw new IllegalStateException("no activity is shown");
        }
        return top();
    }

    /** Creates, starts and binds the app's service as the system would, once asked to. */
    private void hostServices() {
        List<Intent> started = new ArrayList<Intent>();
        // Draining the recorded starts means each one is handled once.
        for (Intent i; (i = host.getNextStartedService()) != null; ) {
            if (i.getComponent() != null && WTServiceImpl.class.getName().equals(i.getComponent().getClassName())) {
                started.add(i);
            } else {
                out.println("(service start not hosted: " + i + ")");
            }
        }
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>();
        for (ServiceConnection c : host.getBoundServiceConnections()) {
            // Only bindings not yet delivered and not already unbound.
            if (!connected.contains(c) && !host.getUnboundServiceConnections().contains(c)) {
                bound.add(c);
            }
        }
        // The service is created once, on the first start or bind. onBind runs once, and every
        // connection gets the same binder.
        if (service == null && (!started.isEmpty() || !bound.isEmpty())) {
            // With only bindings there is no start intent, so one naming the service is used.
            Intent intent = started.isEmpty() ? new Intent(app, WTServiceImpl.class) : started.get(0);
            service = Robolectric.buildService(WTServiceImpl.class, intent).create();
            binder = service.get().onBind(intent);
        }
        // As on a phone, the bindings are delivered before a start command can start the connection.
        for (ServiceConnection c : bound) {
            connected.add(c);
            c.onServiceConnected(new ComponentName(app, WTServiceImpl.class), binder);
        }
        for (Intent i : started) {
            // service is set here, since any start created it above if it didn't exist.
            service.withIntent(i).startCommand(0, ++startId);
        }
        // A stopped service is destroyed once no connection holds it.
        for (Intent i; (i = host.getNextStoppedService()) != null; ) {
            // Only a stop of this service counts. |= keeps an earlier stop until it takes effect.
            stopped |= service != null && WTServiceImpl.class.getName().equals(i.getComponent().getClassName());
        }
        // Connections unbound by now no longer hold the service.
        connected.removeAll(host.getUnboundServiceConnections());
        if (stopped && connected.isEmpty()) {
            destroyService();
            stopped = false;
        }
    }

    /** Destroys the service and wakes its heartbeat thread, which would end only on its next beat. */
    private void destroyService() {
        HeartbeatMonitor.Pinger pinger = service.get().heartbeatMonitor == null ? null : service.get().heartbeatMonitor.pinger;
        ServiceController<WTServiceImpl> destroyed = service;
        // Cleared before destroy(), so that if destroy() throws, stop() doesn't try a second time.
        service = null;
        destroyed.destroy();
        if (pinger != null) {
            synchronized (pinger) {
                // The pinger waits on its own monitor, so notifyAll ends the wait for its next
                // beat.
                pinger.notifyAll();
            }
        }
    }

    /** Launches the app's activities that were started and closes the ones that finished. */
    private void hostActivities() {
        for (Intent i; (i = host.getNextStartedActivity()) != null; ) {
            // Only activities of the app's own package are launched. Others are recorded in
            // startedOutside.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(i);
            } else {
                startedOutside.add(i);
                out.println("(started outside the app: " + i + ")");
            }
        }
        // Finished activities are popped. The one then in front is restarted and resumed, as on
        // returning to it.
        while (!activities.isEmpty() && top().isFinishing()) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // After home() the front activity is already stopped, so it is neither paused nor treated
        // as on top.
        boolean wasHidden = hidden;
        hidden = false;
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().getClass() == cls) {
                // Already running (the launcher activity is singleTask): close the ones above it and
                // hand it the intent.
                boolean onTop = i == activities.size() - 1 && !wasHidden;
                if (onTop) {
                    c.pause();
                }
                while (activities.size() > i + 1) {
                    activities.remove(activities.size() - 1).pause().stop().destroy();
                }
                c.newIntent(intent);
                if (!onTop) {
                    c.restart();
                }
                c.resume();
                return;
            }
        }
        // The old top is paused before the new activity is created and stopped once it shows, in
        // the platform's order.
        ActivityController<? extends Activity> below = activities.isEmpty() || wasHidden ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    private int idOf(String name) {
        Resources r = app.getResources();
        int id = r.getIdentifier(name, "id", app.getPackageName());
        // The app's ids are tried first, then android's.
        return id != 0 ? id : r.getIdentifier(name, "id", "android");
    }

    private static MenuItem findMenuItem(View v, int id) {
        // Toolbar menus live in the view tree, not in the activity's options menu.
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(id) != null) {
            return ((Toolbar) v).getMenu().findItem(id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MenuItem found = findMenuItem(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
