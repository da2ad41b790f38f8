package au.com.pribetia.obfuscated;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Finds the Recorder. With recorder.auto.locate on it listens for the Recorder's beacon on the
 * multicast and the broadcast channel; with it off it takes recorder.host and recorder.port. Either
 * way the location is posted as a LocatedEvent, and serverAddress keeps the last one ("host:port").
 * locating, read under this object's lock, is true from startLocating until the Recorder is located
 * or stopLocating is called.
 */
public final class RecorderLocator {
    public static final String TAG = LogTags.forClass(RecorderLocator.class, LogMessageBuilder.newBuilder("WT."));
    public final BaseApplication app;
    /**
     * Guarded by this object's lock; read and written only in synchronized code.
     */
    public boolean locating;
    public String serverAddress;
    public LocationTracker multicastTracker;
    public LocationTracker broadcastTracker;

    /**
     * Registered with the event bus as its own object; shutdown() unregisters it.
     */
    public final Object eventSubscriber = new Object() {
        /**
         * Runs off the listener's thread, since stopping joins that thread.
         */
        @SuppressWarnings("UnusedDeclaration")
        public void onEventAsync(LocatedEvent e) {
            AppLog.debug(TAG, "#onEvent : " + e);
            // serverAddress is updated even when not locating, so a late beacon still refreshes
            // the last address.
            synchronized (RecorderLocator.this) {
                serverAddress = e.location;
                if (!locating) {
                    return;
                }
                stopLocating();
            }
            // Posted outside the lock, so a subscriber calling back into the locator cannot
            // deadlock against it.
            EventBus.getDefault().post(new LocatorFinishedEvent());
        }
    };

    public RecorderLocator(BaseApplication app) {
        this.app = app;
    }

    public synchronized void startLocating() {
        // A second start while locating is ignored, so no second pair of listeners opens the same
        // ports.
        if (locating) {
            AppLog.debug(TAG, "#startLocating - already locating");
            return;
        }
        locating = true;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        if (AppSettings.isAutoLocate(prefs)) {
            AppLog.debug(TAG, "#startLocating - listening for the Recorder beacon");
            EventBus.getDefault().post(new SearchingEvent());
            // Each tracker is null when its listener failed to start; the other may still be
            // running.
            multicastTracker = startTracker(true, AppSettings.getBeaconPort(prefs));
            broadcastTracker = startTracker(false, AppSettings.getBroadcastPort(prefs));
            // With no listener running nothing is located, so a later start may try again.
            locating = multicastTracker != null || broadcastTracker != null;
        } else {
            final String location = AppSettings.getHost(prefs) + ":" + AppSettings.getPort(prefs);
            AppLog.debug(TAG, "#startLocating - manual location " + location);
            // Located at once, so finished before the location goes out: the screen clears its
            // locating dialogs before a failed connection shows its error.
            serverAddress = location;
            locating = false;
            EventBus.getDefault().post(new LocatorFinishedEvent());
            EventBus.getDefault().post(new LocatedEvent(location));
        }
    }

    /**
     * A new listener for each start, because stopping one closes its socket.
     */
    public final LocationTracker startTracker(boolean multicast, int port) {
        final String name = multicast ? "multicast" : "broadcast";
        try {
            // An IOException from creating or starting the listener is reported as
            // ListenerStartFailedEvent and gives null.
            final BeaconListener listener = multicast ? new MulticastBeaconListener(app, port) : new BroadcastBeaconListener(port);
            final LocationTracker tracker = new LocationTracker(name, listener);
            tracker.startLocating();
            return tracker;
        } catch (IOException e) {
            AppLog.warn(TAG, "Could not start " + name + " beacon listener on port " + port, e);
            EventBus.getDefault().post(new ListenerStartFailedEvent(multicast, e.getMessage()));
            return null;
        }
    }

    public synchronized void stopLocating() {
        AppLog.debug(TAG, "#stopLocating locating=" + locating);
        // Null checks let this run when already stopped or when a listener never started.
        if (multicastTracker != null) {
            multicastTracker.stopLocating();
            multicastTracker = null;
        }
        if (broadcastTracker != null) {
            broadcastTracker.stopLocating();
            broadcastTracker = null;
        }
        // Cleared even when no tracker was running, so startLocating can begin again.
        locating = false;
    }

    public synchronized void shutdown() {
        AppLog.debug(TAG, "#shutdown");
        stopLocating();
        // Checked first, so shutdown works whether or not the subscriber was registered.
        if (EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().unregister(eventSubscriber);
        }
    }
}
