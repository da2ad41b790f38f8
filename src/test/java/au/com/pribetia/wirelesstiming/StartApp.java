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
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Recorder;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test run): starts the stand-in Recorder and the app in
 * Robolectric as a phone does on a launcher tap, then reads one command a line from standard input,
 * keeps the main looper running in step with real time, and prints the screen after each command.
 * Robolectric only records startService, bindService and startActivity; this class plays the
 * host's part for them. With -Dstartapp.locate=beacon the app's own settings are left to locate
 * the Recorder; otherwise they point it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String EOF = "\u0000eof";
    private static final long STEP_MS = 10;

    private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    private final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());
    private Application app;
    private ShadowApplication host;
    private ServiceController<WTServiceImpl> service;
    private IBinder binder;
    private int startId;
    private Toast lastToast;
    private Recorder recorder;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        recorder = new Recorder(0, AppSettings.getBroadcastPort(prefs), System.out);
        recorder.begin();
        if (!"beacon".equals(System.getProperty("startapp.locate"))) {
            prefs.edit().putBoolean("recorder.auto.locate", false).putString("recorder.host", "127.0.0.1")
                    .putString("recorder.port", Integer.toString(recorder.getListeningPort())).commit();
        }
        // The permissions the manifest asks for, as granted at install on a phone.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            host.grantPermissions(permissions);
        }
        // Robolectric plays no media: each clip the app opens plays as one second of sound.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // bindService then only records the connection; hostServices() delivers the real binder.
        host.declareComponentUnbindable(new ComponentName(app, WTServiceImpl.class));

        Thread reader = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line; (line = in.readLine()) != null; ) {
                        input.put(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                input.add(EOF);
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        settle(2000);
        printScreen();
        while (true) {
            String line = input.poll(STEP_MS, TimeUnit.MILLISECONDS);
            step();
            if (EOF.equals(line)) {
                break;
            }
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            settle(300);
            printScreen();
        }
        quit();
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        Activity top = top();
        if (top == null && line.matches("(key|menu|click|back)\\b.*")) {
            System.out.println("no activity is shown");
            return;
        }
        switch (w[0]) {
            case "key":
                int code = arg.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP
                        : arg.equals("volume_down") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
                if (code < 0) {
                    System.out.println("keys: volume_up, volume_down");
                    return;
                }
                long now = SystemClock.uptimeMillis();
                top.onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                top.onKeyUp(code, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
                break;
            case "menu":
                int itemId = idOf(arg);
                MenuItem item = findMenuItem(top.getWindow().getDecorView(), itemId);
                if (item == null) {
                    shadowOf(top).clickMenuItem(itemId);
                } else if (!item.isVisible() || !item.isEnabled()) {
                    System.out.println("menu item " + arg + " is not " + (item.isVisible() ? "enabled" : "shown"));
                } else {
                    top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }
                break;
            case "click":
                int viewId = idOf(arg);
                View view = null;
                for (Dialog d : shownDialogs()) {
                    view = view != null ? view : d.getWindow().getDecorView().findViewById(viewId);
                }
                view = view != null ? view : top.findViewById(viewId);
                if (view == null || !view.isShown()) {
                    System.out.println("no view " + arg + " is shown");
                } else {
                    view.performClick();
                }
                break;
            case "dialog":
                List<Dialog> dialogs = shownDialogs();
                int button = arg.equals("positive") ? android.R.id.button1 : arg.equals("negative") ? android.R.id.button2 : android.R.id.button3;
                View b = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1).getWindow().getDecorView().findViewById(button);
                if (b == null || !b.isShown()) {
                    System.out.println("no dialog with a " + arg + " button is shown");
                } else {
                    b.performClick();
                }
                break;
            case "back":
                List<Dialog> open = shownDialogs();
                if (!open.isEmpty()) {
                    open.get(open.size() - 1).onBackPressed();
                } else {
                    top.onBackPressed();
                }
                break;
            case "pref":
                String value = w.length > 2 ? w[2] : "";
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
                Object old = prefs.getAll().get(arg);
                SharedPreferences.Editor e = prefs.edit();
                if (old instanceof Boolean) {
                    e.putBoolean(arg, Boolean.parseBoolean(value));
                } else if (old instanceof Integer) {
                    e.putInt(arg, Integer.parseInt(value));
                } else if (old instanceof Long) {
                    e.putLong(arg, Long.parseLong(value));
                } else if (old instanceof Float) {
                    e.putFloat(arg, Float.parseFloat(value));
                } else {
                    e.putString(arg, value);
                }
                e.commit();
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "screen":
                break;
            case "recorder":
                System.out.println(recorder.command(line.substring("recorder".length()).trim()));
                break;
            default:
                System.out.println("commands: key volume_up|volume_down, menu <id>, click <id>, dialog positive|negative,"
                        + " back, pref <key> <value>, wait <ms>, screen, quit, recorder <command>");
        }
    }

    /** Runs the main looper for about ms of real time, its clock advancing with it. */
    private void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            step();
        }
    }

    private void step() {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            hostServices();
            hostActivities();
        } catch (RuntimeException e) {
            System.out.println("the app threw:");
            e.printStackTrace(System.out);
        }
    }

    /** Creates, starts and binds the app's service as the system would, once asked to. */
    private void hostServices() {
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = host.getNextStartedService()) != null; ) {
            if (i.getComponent() != null && WTServiceImpl.class.getName().equals(i.getComponent().getClassName())) {
                started.add(i);
            } else {
                System.out.println("(service start not hosted: " + i + ")");
            }
        }
        List<ServiceConnection> bound = new ArrayList<ServiceConnection>();
        for (ServiceConnection c : host.getBoundServiceConnections()) {
            if (!connected.contains(c) && !host.getUnboundServiceConnections().contains(c)) {
                bound.add(c);
            }
        }
        if (service == null && (!started.isEmpty() || !bound.isEmpty())) {
            Intent intent = started.isEmpty() ? new Intent(app, WTServiceImpl.class) : started.get(0);
            service = Robolectric.buildService(WTServiceImpl.class, intent).create();
            binder = service.get().onBind(intent);
        }
        for (Intent i : started) {
            service.withIntent(i).startCommand(0, ++startId);
        }
        for (ServiceConnection c : bound) {
            connected.add(c);
            c.onServiceConnected(new ComponentName(app, WTServiceImpl.class), binder);
        }
    }

    /** Launches the app's activities that were started and closes the ones that finished. */
    private void hostActivities() {
        for (Intent i; (i = host.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(i);
            } else {
                System.out.println("(started outside the app: " + i + ")");
            }
        }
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
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().getClass() == cls) {
                // Already running (the launcher activity is singleTask): close the ones above it and
                // hand it the intent.
                boolean onTop = i == activities.size() - 1;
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
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                shown.add(d);
            }
        }
        return shown;
    }

    private int idOf(String name) {
        Resources r = app.getResources();
        int id = r.getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : r.getIdentifier(name, "id", "android");
    }

    private static MenuItem findMenuItem(View v, int id) {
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

    private void printScreen() {
        Activity top = top();
        System.out.println("== " + (top == null ? "(no activity: home screen)" : top.getClass().getSimpleName()));
        if (top != null) {
            printViews(top.getWindow().getDecorView(), "  ");
        }
        for (Dialog d : shownDialogs()) {
            System.out.println("  dialog:");
            printViews(d.getWindow().getDecorView(), "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints the visible texts with their view ids, and the items of each toolbar menu. */
    private static void printViews(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + idName(v) + state + ((TextView) v).getText() + (v.isEnabled() ? "" : " (disabled)"));
        }
        if (v instanceof Toolbar) {
            Menu menu = ((Toolbar) v).getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    items.append(items.length() == 0 ? "" : ", ").append(item.getTitle())
                            .append(item.getItemId() > 0 ? " <" + resourceName(v.getResources(), item.getItemId()) + ">" : "")
                            .append(item.isEnabled() ? "" : " (disabled)");
                }
            }
            if (items.length() > 0) {
                System.out.println(indent + "menu: " + items);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printViews(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static String idName(View v) {
        return v.getId() > 0 && resourceName(v.getResources(), v.getId()) != null ? "[" + resourceName(v.getResources(), v.getId()) + "] " : "";
    }

    private static String resourceName(Resources r, int id) {
        try {
            return r.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void quit() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        if (service != null) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        recorder.end();
    }
}
