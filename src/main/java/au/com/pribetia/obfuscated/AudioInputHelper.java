package au.com.pribetia.obfuscated;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import de.greenrobot.event.EventBus;

/**
 * Listens to the headset microphone while one is plugged in, audio jack input is on and RECORD_AUDIO
 * is granted, running an AudioCaptureTask with the analyzer for the audiojack.signal mode. It
 * restarts when a headset is plugged or unplugged and when an audio jack setting changes.
 */
public final class AudioInputHelper {

    public static final String TAG = LogTags.forClass(AudioInputHelper.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication application;
    public final AppSettings settings;
    /**
     * The last plug state seen. Comparing against it makes repeated broadcasts with the same state
     * do nothing.
     */
    public boolean headsetMicrophone;
    public AudioCaptureTask task;

    public final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver() {
        @Override
        public void onHeadsetPlugged(boolean audio) {
            // The sticky plug broadcast can arrive twice at registration; only a change restarts.
            if (audio != headsetMicrophone) {
                headsetMicrophone = audio;
                restart();
            }
        }
    };

    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only audio jack settings restart capture; other preference changes leave the
                    // running task alone.
                    if (AppSettings.audioJackKeys.contains(key)) {
                        restart();
                    }
                }
            };

    public AudioInputHelper(BaseApplication application) {
        this.application = application;
        this.settings = new AppSettings(application);
    }

    /**
     * start, stop, restart and stopCapture share this lock, so receiver and preference callbacks
     * cannot interleave a restart.
     */
    public synchronized void start() {
        AppLog.debug(TAG, "#start");
        settings.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        // ACTION_HEADSET_PLUG is sticky: registering returns the current headset state.
        Intent current = application.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (current != null) {
            // Handled at once so that a headset already plugged in starts capture without waiting
            // for a change.
            headsetReceiver.onReceive(application, current);
        }
    }

    public synchronized void stop() {
        AppLog.debug(TAG, "#stop");
        // stop must follow start: unregisterReceiver throws if the receiver is not registered.
        application.unregisterReceiver(headsetReceiver);
        settings.preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        stopCapture();
        EventBus.getDefault().post(new AudioInputDisconnected());
    }

    public synchronized void restart() {
        // The old capture is always stopped first, so at most one task is held at a time.
        stopCapture();
        final boolean permitted = ContextCompat.checkSelfPermission(application, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        AppLog.debug(TAG, "#restart headsetMicrophone=" + headsetMicrophone + " permitted=" + permitted);
        if (headsetMicrophone && permitted && settings.isAudioJackInput()) {
            // "CLOSED" selects a SignalDetector; any other value, including null, selects a
            // SilenceDetector.
            final SampleAnalyzer analyzer = "CLOSED".equals(settings.getAudioJackSignal())
                    ? new SignalDetector(settings) : new SilenceDetector(settings);
            analyzer.updateThreshold();
            task = new AudioCaptureTask(analyzer);
            final Thread thread = new Thread(task, "AudioCapture");
            // The thread is set under the task's lock before it starts. stopCapture clears it
            // under the same lock.
            synchronized (task) {
                task.thread = thread;
            }
            thread.start();
            // The threshold is read after updateThreshold, so the event carries the value in use.
            EventBus.getDefault().post(new AudioInputConnected(analyzer.getThreshold()));
        } else if (headsetMicrophone) {
            EventBus.getDefault().post(new AudioInputDetected());
        } else {
            EventBus.getDefault().post(new AudioInputDisconnected());
        }
    }

    /** Flags the running capture thread to stop; it ends after its current read. */
    public synchronized void stopCapture() {
        if (task != null) {
            synchronized (task) {
                task.thread = null;
            }
            // Only the reference is dropped. The old thread may still be finishing its read when
            // this returns.
            task = null;
        }
    }
}
