package au.com.pribetia.wirelesstiming.error;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import au.com.pribetia.wirelesstiming.AppHarness;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A crash as ACRA reports it, up to WylasCrashReportDialog and ACRA's send job; the job (which posts to the
 * address in StarterApplication's annotation) is only scheduled, never run.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final AppHarness h = new AppHarness(System.out);

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void aCrashShowsTheDialogAndOkHandsTheReportToAcrasSender() throws Exception {
        h.start();
        // The report path of an uncaught exception, without ending the process.
        ACRA.getErrorReporter().handleException(new IllegalStateException("test crash"));
        // The dialog comes up only after ACRA has processed the report in the background, hence
        // the long wait.
        assertTrue(h.waitUntil(() -> "Starter has crashed".equals(h.dialogTitle()), 20000));
        JobScheduler jobs = (JobScheduler) h.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // OK approves the report, which makes ACRA schedule its send job.
        h.dialog("positive");
        assertTrue(h.waitUntil(() -> !jobs.getAllPendingJobs().isEmpty(), 20000));
        // Only one job is pending: the send job.
        JobInfo send = jobs.getAllPendingJobs().get(0);
        assertEquals(SenderService.class.getName(), send.getService().getClassName());
        // The report it is to send (approved by the sender when it runs) carries the crash.
        assertTrue(reports(), h.waitUntil(() -> reports().contains("IllegalStateException: test crash"), 20000));
    }

    /** The reports ACRA keeps for the sender, as one text. */
    private String reports() {
        StringBuilder text = new StringBuilder();
        // Reports stay in this directory until the sender approves them when it runs. getDir
        // creates the directory, so an empty one gives an empty text and the wait keeps polling.
        for (File r : h.app.getDir("ACRA-unapproved", Context.MODE_PRIVATE).listFiles()) {
            try {
                text.append(new String(Files.readAllBytes(r.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed read goes into the text so it shows in the assertion message instead of
                // throwing out of the wait condition.
                text.append(e);
            }
        }
        return text.toString();
    }
}
