package au.com.pribetia.obfuscated;

import android.os.Handler;

/**
 * Posted when a ConnectionFragment resumes: once its service is bound (checked again every 200 ms
 * while the fragment stays resumed), starts locating and connecting to the Recorder if the app is
 * idle.
 */
public final class ResumeCheckRunnable implements Runnable {
    public final ConnectionFragment fragment;
    public final Handler handler;
    public final ConnectionProbe probe;

    public ResumeCheckRunnable(ConnectionFragment fragment, Handler handler, ConnectionProbe probe) {
        this.fragment = fragment;
        this.handler = handler;
        this.probe = probe;
    }

    @Override
    public void run() {
        // A fragment that has paused ends the polling; the next resume posts a new check.
        if (!fragment.isResumed()) {
            return;
        }
        if (!probe.isServiceReady()) {
            // Tries again every 200 ms, with no limit, for as long as the fragment stays resumed.
            handler.postDelayed(this, 200);
        } else if (probe.isIdle()) {
            AppLog.debug(ConnectionFragment.TAG, "#resumeCheck - not connected, connecting or locating - locating Recorder");
            probe.getService().locateAndConnectToRecorder();
        }
    }
}
