package au.com.pribetia.obfuscated;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import de.greenrobot.event.EventBus;

/**
 * Reports the battery level on request and posts a PowerEvent for each battery broadcast.
 * lastPowerEvent holds the latest one delivered.
 */
public final class BatteryMonitor
{
    public static final String TAG = LogTags.forClass(BatteryMonitor.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication application;

    /**
     * Null until eventSubscriber receives its first PowerEvent.
     */
    public PowerEvent lastPowerEvent;

    public BatteryMonitor(final BaseApplication application) {
        this.application = application;
    }

    public int getBatteryLevel() {
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent batteryIntent = application.registerReceiver(null, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        if(batteryIntent == null) {
            // Reported as 0 when no battery intent is available.
            return 0;
        }
        // Missing extras read as 0.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Scales to percent; level 45 of scale 50 gives 90.
        return level * 100 / scale;
    }

    /**
     * EventBus calls onEventAsync on a background thread, so lastPowerEvent is written off the
     * main thread.
     */
    public final Object eventSubscriber = new Object() {
        public void onEventAsync(final PowerEvent event) {
            AppLog.trace(TAG, "#onEvent " + event);
            lastPowerEvent = event;
        }
    };

    /**
     * Pair with unregister on the same instance, since both use the same subscriber object.
     */
    public void register() {
        EventBus.getDefault().register(eventSubscriber);
        // The battery intent is sticky, so registering returns the current state, which is posted
        // at once so that lastPowerEvent is set before the first config is sent.
        postPowerEvent(application.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public void unregister() {
        // Reverses register. Calling it without register makes unregisterReceiver throw.
        application.unregisterReceiver(batteryReceiver);
        EventBus.getDefault().unregister(eventSubscriber);
    }

    /**
     * Posts a PowerEvent for a battery intent; a device with no battery intent counts as not
     * charging.
     */
    public static void postPowerEvent(Intent batteryIntent) {
        // Any nonzero EXTRA_PLUGGED value, whether AC, USB or wireless, counts as charging.
        boolean charging = batteryIntent != null && batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        EventBus.getDefault().post(new PowerEvent(charging));
    }

    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postPowerEvent(intent);
        }
    };
}
