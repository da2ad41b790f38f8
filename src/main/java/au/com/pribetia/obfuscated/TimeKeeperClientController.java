/*
 * Turns a timekeeper's stop input into a recorded stop time and a WatchStopped message, and keeps
 * the server informed of this device's configuration. The event subscriber feeds stop actions in
 * from audio samples, while handleTimingAction converts the local stop instant to server time,
 * records it, and either posts it locally or sends it over the connection. sendConfigRunnable
 * sends a device config every 300000 ms on the handler and is run again at once when a
 * ClientConfigResponse arrives. onCreate registers the subscriber and battery monitor; onDestroy
 * undoes both and stops the config cycle.
 */
package au.com.pribetia.obfuscated;

import android.os.Handler;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.DeviceConfigChanged;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.WatchStopped;

import de.greenrobot.event.EventBus;

public class TimeKeeperClientController implements ClientController {
    public static final String TAG = LogTags.forClass(TimeKeeperClientController.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * EventBus subscriber; its onEventAsync methods are called on a background thread, not the
     * posting thread.
     */
    public final Object eventSubscriber = new Object() {
        // Armed by AudioStartEvent and disarmed by the first samples event or a TimerStoppedEvent,
        // so a samples event triggers a stop action only while armed.
        public boolean listeningToAudioSamples = false;

        public void onEventAsync(EventWrapper event) {
            if (event.message instanceof WatchStopped) {
                AppLog.debug(TimeKeeperClientController.TAG, "#onEvent " + event);
                // Only wrapped WatchStopped messages are unwrapped and posted again; other wrapped
                // messages are dropped here.
                EventBus.getDefault().post(event.message);
            }
        }

        public void onEventAsync(AudioStartEvent event) {
            this.listeningToAudioSamples = true;
        }

        public void onEventAsync(AudioSamplesEvent audioSamplesEvent) {
            AppLog.debug(TimeKeeperClientController.TAG, "#onEvent " + audioSamplesEvent + " listeningToAudioSamples=" + this.listeningToAudioSamples);
            if (this.listeningToAudioSamples) {
                this.listeningToAudioSamples = false;
                TimeKeeperClientController.this.handleTimingAction(audioSamplesEvent.timeMillis, audioSamplesEvent.level);
            }
        }

        public void onEventAsync(TimerStoppedEvent timerStoppedEvent) {
            this.listeningToAudioSamples = false;
        }

        public void onEventAsync(ClientConfigResponse clientConfigResponse) {
            AppLog.debug(TimeKeeperClientController.TAG, "#onEvent : " + clientConfigResponse);
            // Removing first keeps a single pending copy; posting at the front sends config ahead
            // of queued work and restarts the 300000 ms cycle from now.
            TimeKeeperClientController.this.handler.removeCallbacks(TimeKeeperClientController.this.sendConfigRunnable);
            TimeKeeperClientController.this.handler.postAtFrontOfQueue(TimeKeeperClientController.this.sendConfigRunnable);
        }

        public void onEventAsync(RaceFinalised raceFinalised) {
        }

        public void onEventAsync(RaceReset raceReset) {
        }

        public void onEventAsync(RaceStarted raceStarted) {
        }
    };
    /**
     * Created at field initialization, so it runs runnables on the looper of the thread that
     * constructs the controller.
     */
    public final Handler handler = new Handler();
    public final Runnable sendConfigRunnable = new Runnable() {
        public void run() {
            DeviceConfigChanged outMsg;
            // TouchPad devices send a touchpad config with audio jack settings; any other colour
            // sends a timekeeper config with colour and chief flag. Either way nothing is sent
            // while disconnected.
            if (LaneColour.valueOf(TimeKeeperClientController.this.settings.getTimekeeperColour()) == LaneColour.TouchPad) {
                if (TimeKeeperClientController.this.timekeeperConnection.isConnected()) {
                    TouchpadDeviceConfig touchpadConfig = new TouchpadDeviceConfig(TimeKeeperClientController.this.timekeeperConnection.getClientId(), ClientSubType.Android, TimeKeeperClientController.this.appVersion.versionName, true, TimeKeeperClientController.this.settings.getTimekeeperLane(), TimeKeeperClientController.this.batteryMonitor.getBatteryLevel(), TimeKeeperClientController.this.batteryMonitor.lastPowerEvent.isCharging, TimeKeeperClientController.this.settings.getAudioJackMinClosed(), 0, false);
                    AppLog.debug(TimeKeeperClientController.TAG, "Sending TouchpadDeviceConfigChanged message. " + touchpadConfig);
                    outMsg = EventFactory.createDeviceConfigChanged(touchpadConfig);
                    TimeKeeperClientController.this.timekeeperConnection.sender.send(outMsg);
                }
            } else if (TimeKeeperClientController.this.timekeeperConnection.isConnected()) {
                TimekeeperDeviceConfig timekeeperConfig = new TimekeeperDeviceConfig(
                        TimeKeeperClientController.this.timekeeperConnection.getClientId(),
                        ClientSubType.Android,
                        TimeKeeperClientController.this.appVersion.versionName,
                        true,
                        TimeKeeperClientController.this.settings.getTimekeeperLane(),
                        LaneColour.valueOf(TimeKeeperClientController.this.settings.getTimekeeperColour()),
                        TimeKeeperClientController.this.settings.isChiefTimekeeper(),
                        TimeKeeperClientController.this.batteryMonitor.getBatteryLevel(),
                        TimeKeeperClientController.this.batteryMonitor.lastPowerEvent.isCharging);
                AppLog.debug(TimeKeeperClientController.TAG, "Sending TimekeeperDeviceConfigChanged message. " + timekeeperConfig);
                outMsg = EventFactory.createDeviceConfigChanged(timekeeperConfig);
                TimeKeeperClientController.this.timekeeperConnection.sender.send(outMsg);
            }
            // Reschedules itself every 300000 ms whether or not anything was sent, until onDestroy
            // removes it.
            TimeKeeperClientController.this.handler.postDelayed(this, 300000);
        }
    };
    public final BatteryMonitor batteryMonitor;
    public final AppVersion appVersion;
    public final AppSettings settings;
    public final EventRouter raceHolder;
    public final SyncClocks syncClocks;
    public final Connection timekeeperConnection;

    public TimeKeeperClientController(BaseApplication app, AppVersion appVersion) {
        this.appVersion = appVersion;
        this.timekeeperConnection = app.getConnection();
        this.settings = new AppSettings(app.getApplicationContext());
        this.syncClocks = new SyncClocks(app.getEventRouter());
        this.raceHolder = app.getEventRouter();
        this.batteryMonitor = new BatteryMonitor(app);
    }

    @Override
    public synchronized void handleTimingAction(long localStopTimeMillis, Integer stopCode) {
        long stopTime;
        RaceSnapshot rs = this.raceHolder.state;
        // Stop input counts only while the race is Started and this timekeeper's session is
        // active; otherwise it is logged and ignored.
        if (RaceState.Started == rs.raceState) {
            if (rs.timekeeperStatus != SessionState.active) {
                AppLog.debug(TAG, "Ignoring stop action at localTime=" + localStopTimeMillis + " because timer is already paused or inactive");
            } else {
                AppLog.debug(TAG, "#execute  WatchStopped tkStatus=" + rs.timekeeperStatus);
                boolean isManualStopwatch = this.settings.isManualTimekeeper();
                if (isManualStopwatch) {
                    // A manual stopwatch keeps local time and skips clock sync.
                    stopTime = localStopTimeMillis;
                } else {
                    Long serverStopMillis = this.syncClocks.toServerTime(localStopTimeMillis);
                    // A null result means clocks aren't synced yet: a DelayedStopAction is
                    // scheduled 1000 ms later with the original local time, a SyncPendingEvent is
                    // posted, and nothing is recorded now.
                    if (serverStopMillis == null) {
                        AppLog.warn(TAG, "SyncClocks not completed - deferring WatchStopped until after SyncClocks");
                        this.handler.postDelayed(new DelayedStopAction(this, localStopTimeMillis, stopCode), 1000);
                        EventBus.getDefault().post(new SyncPendingEvent());
                        return;
                    }
                    stopTime = serverStopMillis.longValue();
                }
                boolean isChiefTimekeeper = this.settings.isChiefTimekeeper();
                AppLog.info(TAG, "TimeKeeperStop startTime=" + rs.startTime + " stopTime=" + stopTime + " localStopTime=" + localStopTimeMillis + " elapsedMillis=" + (stopTime - rs.startTime));
                // Truncates to whole hundredths of a second, e.g. a stop 65437 ms after start
                // gives 65430.
                int elapsedMillis = (((int) (stopTime - rs.startTime)) / 10) * 10;
                this.raceHolder.recordStopTime(elapsedMillis, isChiefTimekeeper);
                TimeKeeper timekeeper = this.settings.getTimekeeperSettings();
                WatchStopped outboundWatchStopped = new WatchStopped(EventFactory.counter++, rs.raceId, timekeeper, elapsedMillis, stopCode);
                // Manual and chief timekeepers post the message on the local bus; every other
                // timekeeper sends it to the server over the connection.
                if (isManualStopwatch) {
                    AppLog.debug(TAG, "Handling stop input for manual StopWatch");
                    EventBus.getDefault().post(outboundWatchStopped);
                } else if (isChiefTimekeeper) {
                    AppLog.debug(TAG, "Handling stop input for Chief Timekeeper");
                    EventBus.getDefault().post(outboundWatchStopped);
                } else {
                    AppLog.debug(TAG, "Sending StopWatch message - elapsedMillis=" + elapsedMillis + " TimeKeeper=" + timekeeper);
                    this.timekeeperConnection.sender.send(outboundWatchStopped);
                }
            }
        } else {
            AppLog.debug(TAG, "Ignoring stop action at localTime=" + localStopTimeMillis + " because RaceState=" + rs.raceState);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending config send, ending the 300000 ms cycle.
        this.handler.removeCallbacks(this.sendConfigRunnable);
        this.batteryMonitor.unregister();
        EventBus.getDefault().unregister(this.eventSubscriber);
    }

    @Override
    public void onCreate() {
        // Checking first lets onCreate run again without a duplicate registration, which EventBus
        // would reject; 5 is the subscriber priority.
        if (!EventBus.getDefault().isRegistered(this.eventSubscriber)) {
            EventBus.getDefault().register(this.eventSubscriber, 5);
        }
        this.batteryMonitor.register();
    }
}
