package au.com.pribetia.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

/**
 * Syncs the clocks again after the device's clock or time zone changes (the service registers timeChangeReceiver
 * for TIME_SET and TIMEZONE_CHANGED). A clock change makes the last offset wrong, so it is dropped first and
 * local time is used until the new sync.
 */
public final class TimeChangeHelper {
    public static final String TAG = LogTags.forClass(TimeChangeHelper.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication app;
    public final Context context;

    public final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.info(TAG, "#onReceive " + intent.getAction() + " - syncing clocks again");
            // ACTION_TIME_CHANGED is the TIME_SET action. Only a clock set moves epoch time. A
            // time zone change leaves the offset valid, so that case only asks for a new sync.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                app.getEventRouter().lastSync = null;
                // Cleared after lastSync, so the loggers use local time until the next sync sets
                // the offset again.
                ServerTimeLoggerFactory.INSTANCE.timeOffset.offsetMillis = null;
            }
            EventBus.getDefault().post(new SyncPendingEvent());
        }
    };

    public TimeChangeHelper(final BaseApplication app) {
        this.app = app;
        this.context = app.getApplicationContext();
    }
}
