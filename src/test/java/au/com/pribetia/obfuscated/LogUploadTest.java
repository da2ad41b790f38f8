/*
 * Exercises sending logs against an HTTP server on h.recorder, which stores each uploaded file in
 * h.recorder.logsDir. One test uses the menu item in the running app. Two run LogUploadTask
 * directly through upload() with a chosen URL path and log directory. One runs StarterActivity
 * alone, with its service unbindable. Each result is read from the latest toast, and for
 * successful uploads also from the files the server stored.
 */
package au.com.pribetia.obfuscated;

import android.content.ComponentName;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;
import au.com.pribetia.wirelesstiming.service.WTServiceImpl;
import au.com.pribetia.wirelesstiming.starter.R;
import au.com.pribetia.wirelesstiming.starter.StarterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Send logs: WtBaseActivity, LogUploadTask, LogFileComparator and MultipartUploader against the stand-in's /sendlogs. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /**
     * Created for each test instance. Every test but the last starts it itself.
     */
    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void sendLogsUploadsTheLogFileUnderTheClientIdAndToasts() throws Exception {
        h.start();
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 20000));
        h.menu("menu_sendLogs");
        assertTrue(h.waitUntil(() -> "Logs sent".equals(h.latestToast()), 20000));
        String clientId = null;
        // Takes the client id from the last ClientConfigRequest received, because the stored file
        // name is built from it.
        for (Object m : h.recorder.received) {
            clientId = m instanceof ClientConfigRequest ? ((ClientConfigRequest) m).client.getClientId() : clientId;
        }
        File kept = new File(h.recorder.logsDir, "StarterActivity-" + clientId + "-application.log");
        assertTrue(Arrays.toString(h.recorder.logsDir.list()), kept.length() > 0);
    }

    @Test
    public void theTenNewestFilesAreSent() throws Exception {
        h.start();
        File dir = Files.createTempDirectory("logs").toFile();
        List<String> newest = new ArrayList<String>();
        // Twelve files, each modified one minute after the previous one. The oldest two, log0 and
        // log1, are the ones the ten-file limit must leave out.
        for (int i = 0; i < 12; i++) {
            File f = new File(dir, "log" + i);
            Files.write(f.toPath(), ("line " + i).getBytes());
            assertTrue(f.setLastModified(1000000000000L + i * 60000L));
            if (i >= 2) {
                newest.add("line " + i);
            }
        }
        upload("/sendlogs", dir);
        assertTrue(h.waitUntil(() -> "Logs sent".equals(h.latestToast()), 20000));
        // By content: NanoHTTPD numbers the field names of the second and later files it parses, and the
        // closing CRLF MultipartUploader writes before the end boundary stays on the last file.
        TreeSet<String> received = new TreeSet<String>();
        for (File f : h.recorder.logsDir.listFiles()) {
            received.add(new String(Files.readAllBytes(f.toPath())).trim());
        }
        // Compared as sets of trimmed contents, so neither file order nor stored names affect the
        // result.
        assertEquals(new TreeSet<String>(newest), received);
    }

    @Test
    public void anErrorAnswerIsToastedWithItsStatus() throws Exception {
        h.start();
        // An unknown path, so the server answers 404. The app's own logs directory serves as the
        // source.
        upload("/nosuchpath", new File(h.app.getFilesDir(), "logs"));
        assertTrue(h.waitUntil(() -> h.latestToast() != null, 20000));
        assertTrue(h.latestToast(), h.latestToast().startsWith("Logs not sent - HTTP error 404: [not found: /nosuchpath"));
    }

    @Test
    public void withNoRecorderLocatedNothingIsSent() throws Exception {
        // The activity alone: its service is never bound, so no Recorder location is known.
        shadowOf(h.app).declareComponentUnbindable(new ComponentName(h.app, WTServiceImpl.class));
        // setup() takes the activity through create, start and resume.
        ActivityController<StarterActivity> a = Robolectric.buildActivity(StarterActivity.class).setup();
        shadowOf(a.get()).clickMenuItem(R.id.menu_sendLogs);
        // The toast is read straight after the click, without waitUntil, so it must already be
        // shown when the click handling returns.
        assertEquals("Cannot send logs - the Recorder has not been located", h.latestToast());
        a.pause().stop().destroy();
    }

    private void upload(String path, File dir) {
        // The server listens on loopback on whatever port it was given.
        String url = "http://127.0.0.1:" + h.recorder.getListeningPort() + path;
        // Runs the task with the top activity from the harness, and the result is read from that
        // activity's toasts.
        new LogUploadTask(h.top(), url, "p", dir).execute();
    }
}
