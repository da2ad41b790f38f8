package au.com.pribetia.wirelesstiming;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command (not part of the test run): starts the stand-in Recorder and the app through
 * {@link AppHarness}, then reads one command a line from standard input, keeps the main looper
 * running in step with real time, and prints the screen after each command. With
 * -Dstartapp.locate=beacon the app's own settings are left to locate the Recorder; otherwise they
 * point it at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String EOF = "\u0000eof";

    private final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
    private AppHarness h;
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        h = new AppHarness(System.out).start("beacon".equals(System.getProperty("startapp.locate")));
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

        h.settle(2000);
        printScreen();
        while (true) {
            String line = input.poll(AppHarness.STEP_MS, TimeUnit.MILLISECONDS);
            h.step();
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
            } catch (IllegalStateException e) {
                System.out.println(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            h.settle(300);
            printScreen();
        }
        h.stop();
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "key":
                h.key(arg);
                break;
            case "menu":
                h.menu(arg);
                break;
            case "click":
                h.click(line.substring("click".length()).trim());
                break;
            case "dialog":
                h.dialog(arg);
                break;
            case "back":
                h.back();
                break;
            case "pref":
                h.pref(arg, w.length > 2 ? w[2] : "");
                break;
            case "wait":
                h.settle(Long.parseLong(arg));
                break;
            case "screen":
                break;
            case "recorder":
                System.out.println(h.recorder(line.substring("recorder".length()).trim()));
                break;
            default:
                System.out.println("commands: key volume_up|volume_down, menu <id>, click <id or row text>, dialog positive|negative,"
                        + " back, pref <key> <value>, wait <ms>, screen, quit, recorder <command>");
        }
    }

    private void printScreen() {
        Activity top = h.top();
        System.out.println("== " + (top == null ? "(no activity: home screen)" : top.getClass().getSimpleName()));
        if (top != null) {
            printViews(top.getWindow().getDecorView(), "  ");
        }
        for (Dialog d : h.shownDialogs()) {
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
}
