package au.com.pribetia.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * Lets the volume keys make a timing input while the app is hidden: a volume change is handed to
 * the client controller as an input made now, while input.volumeRocker is on. With the app in
 * front, StarterActivity consumes the keys, so the volume does not change and nothing arrives here.
 */
public final class VolumeRockerHelper {

    public static final String TAG = LogTags.forClass(VolumeRockerHelper.class, LogMessageBuilder.newBuilder("WT."));

    /** Broadcast by the system when a stream volume changes. */
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    public final Context context;
    public final ClientController clientController;
    public final AppSettings settings;
    /**
     * Volatile because the preference listener sets it and the receiver reads it, and the two may
     * run on different threads.
     */
    public volatile boolean enabled;

    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly. A listener
     * created inline could be collected and stop firing.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("input.volumeRocker".equals(key)) {
                        enabled = settings.isVolumeRocker();
                    }
                }
            };

    public final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read first, so the input carries the time of the volume change rather than the time
            // after logging.
            final long localTimeMillis = System.currentTimeMillis();
            AppLog.debug(TAG, "#onReceive " + intent.getAction() + " enabled=" + enabled + " localTimeMillis=" + localTimeMillis);
            if (enabled) {
                clientController.handleTimingAction(localTimeMillis, null);
            }
        }
    };

    public VolumeRockerHelper(BaseApplication application, ClientController clientController) {
        this.context = application;
        this.clientController = clientController;
        this.settings = new AppSettings(application);
    }

    public void start() {
        AppLog.debug(TAG, "#start");
        // Read before registering, so the flag is already right for the first broadcast, even if
        // the setting never changes.
        enabled = settings.isVolumeRocker();
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
        context.registerReceiver(volumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }
}
