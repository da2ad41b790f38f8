package au.com.pribetia.obfuscated;

import android.content.Intent;
import android.content.IntentFilter;

import de.greenrobot.event.EventBus;

public final class ConfigManager
{
    public static final String TAG = LogTags.forClass(ConfigManager.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication application;

    public PowerEvent lastPowerEvent;

    public ConfigManager(final BaseApplication application) {
        this.application = application;
    }

    public int getBatteryLevel() {
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent batteryIntent = application.registerReceiver(null, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
        if(batteryIntent == null) {
            // Reported as 0 when no battery intent is available.
            return 0;
        }
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 0);
        // Scales to percent; level 45 of scale 50 gives 90.
        return level * 100 / scale;
    }

    /**
     * EventBus calls onEventAsync on a background thread, so lastPowerEvent is written off the
     * main thread.
     */
    public final Object eventSubscriber = new Object() {
        public void onEventAsync(final PowerEvent event) {
            Logger2.trace(TAG, "#onEvent " + event);
            lastPowerEvent = event;
        }
    };

    /**
     * Pair with unregister2 on the same instance, since both use the same subscriber object.
     */
    public void register2() {
        EventBus.getDefault().register(eventSubscriber);
    }

    public void unregister2() {
        EventBus.getDefault().unregister(eventSubscriber);
    }
}
