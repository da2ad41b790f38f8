/*
 * Gathers the display preferences into a settings map and wraps them, with the connection's client
 * id, the app version and the battery level, in a DisplayConfigMessage. It then sends that message
 * as a DeviceConfigChanged event. periodicSender does one send and reposts itself five minutes
 * later on the shared handler, so one chain of posts keeps the config going out. eventListener
 * restarts that chain at once on each ClientConfigResponse, and in this class only the listener
 * and the runnable itself post periodicSender. onCreate registers the listener and the battery
 * monitor, and onDestroy stops the chain and undoes both.
 */
package au.com.pribetia.obfuscated;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.DeviceConfigChanged;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Periodically announces this display device's configuration.
 */
public class DisplayConfigPublisher implements ClientController {
    public static final String TAG = LogTags.forClass(DisplayService.class, LogMessageBuilder.newBuilder("WT."));
    public final BatteryMonitor batteryMonitor;
    public final Connection connection;
    public final AppVersion appVersion;
    public final SharedPreferences preferences;

    // For sending the message out every 5 minutes.
    public final Handler handler = new Handler();

    public DisplayConfigPublisher(BaseApplication host, AppVersion appVersion) {
        this.appVersion = appVersion;
        this.connection = host.getConnection();
        this.batteryMonitor = new BatteryMonitor(host);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Dropping pending posts first stops the five-minute chain, so nothing is scheduled after
        // teardown.
        handler.removeCallbacks(periodicSender);
        batteryMonitor.unregister();
        EventBus.getDefault().unregister(eventListener);
    }

    @Override
    public void onCreate() {
        // EventBus refuses a second registration of the same subscriber, so this check lets
        // onCreate be called more than once without throwing.
        if (!EventBus.getDefault().isRegistered(eventListener)) {
            // Uses priority 5, so among subscribers to the same event on the same delivery thread
            // this listener is called before lower-priority ones.
            EventBus.getDefault().register(eventListener, 5);
        }
        batteryMonitor.register();
    }

    @Override
    public void handleTimingAction(long localTimeMillis, Integer audioLevel) {
        // not used by this class.
    }

    /** On a config response, resends the config straight away. */
    public final Object eventListener = new Object() {
        // Runs on an EventBus background thread, but the handler still runs periodicSender on the
        // thread whose looper it was bound to at construction.
        public void onEventAsync(ClientConfigResponse response) {
            AppLog.log(TAG, "#onEvent : " + response);
            // Removing before posting leaves one pending run, so each response restarts the
            // schedule instead of adding a second chain.
            handler.removeCallbacks(periodicSender);
            handler.postAtFrontOfQueue(periodicSender);
        }
    };

    /** Sends the display config, then reschedules itself. */
    public final Runnable periodicSender = new Runnable() {
        @Override
        public void run() {
            // When disconnected nothing is sent, but the reschedule below still happens, so the
            // runnable polls every five minutes until a connection appears.
            if (connection.isConnected()) {
                // Collect the display settings to publish.
                HashMap<String, Object> settings = new HashMap<>();
                settings.put("display.positionOrder", preferences.getBoolean("display.positionOrder", true));

                HashSet<Integer> lanesToShow = new HashSet<>();
                // Reads sixteen keys, display.lane0 to display.lane15; missing keys count as
                // false, so if only display.lane2 and display.lane5 are true the set is {2, 5}.
                for (int lane = 0; lane <= 15; lane++) {
                    if (preferences.getBoolean("display.lane" + lane, false)) {
                        lanesToShow.add(lane);
                    }
                }
                settings.put("display.lanesToShow", lanesToShow);

                HashSet<Integer> positionsToShow = new HashSet<>();
                // Positions start at 1, so the keys run from display.position1 to
                // display.position16, unlike lanes, which start at 0.
                for (int position = 1; position <= 16; position++) {
                    if (preferences.getBoolean("display.position" + position, false)) {
                        positionsToShow.add(position);
                    }
                }
                settings.put("display.positionsToShow", positionsToShow);

                PreferenceMapper.putBooleanPreference(preferences, "display.scrollPage", true, settings, "display.scrollPage");

                String autoScrollSecondsText = preferences.getString("display.autoScrollSeconds", "6");
                int autoScrollSeconds;
                // A stored text such as 10 is sent as the integer 10. Text such as abc fails to
                // parse, so the preference is rewritten to 6 and 6 is sent.
                try {
                    autoScrollSeconds = Integer.parseInt(autoScrollSecondsText);
                } catch (NumberFormatException e) {
                    // reset an unparseable value to the default
                    PreferenceWriter.putString(preferences, "display.autoScrollSeconds", "6");
                    autoScrollSeconds = 6;
                }
                settings.put("display.autoScrollSeconds", autoScrollSeconds);
                settings.put("display.nrLanesToDisplayAtOnce", preferences.getInt("display.nrLanesToDisplayAtOnce", 3));
                PreferenceMapper.putBooleanPreference(preferences, "display.showBlankLineBelowRaceDescription", false, settings,
                        "display.showBlankLineBelowRaceDescription");
                PreferenceMapper.putBooleanPreference(preferences, "display.showRaceEntryHeader", false, settings, "display.showRaceEntryHeader");
                settings.put("display.showTeamWhenMarshalled", preferences.getString("display.showTeamWhenMarshalled", ""));
                settings.put("display.showTeamWhenRacing", preferences.getString("display.showTeamWhenRacing", ""));
                PreferenceMapper.putBooleanPreference(preferences, "display.showTime", true, settings, "display.showTime");
                PreferenceMapper.putBooleanPreference(preferences, "display.showLapTime", false, settings, "display.showLapTime");
                PreferenceMapper.putBooleanPreference(preferences, "display.showPlace", true, settings, "display.showPlace");
                PreferenceMapper.putBooleanPreference(preferences, "display.showDQTimes", false, settings, "display.showDQTimes");
                settings.put("display.namesShorteningMethod", preferences.getString("display.namesShorteningMethod", ""));

                DisplayConfigMessage message = new DisplayConfigMessage(
                    connection.getClientId(),
                    ClientSubType.Android,
                    appVersion.version,
                    true,
                    batteryMonitor.getBatteryLevel(),
                    settings
                );

                AppLog.log(TAG, "Sending DisplayDeviceConfigChanged message. " + message);
                DeviceConfigChanged event  = EventFactory.createDeviceConfigChanged(message);
                // The message carries the app version and battery level, as the other clients' configs do.
                connection.sender.send(event);
            }
            
            // Pulse every five minutes.
            handler.postDelayed(periodicSender, 5 * 60 * 1_000);
        }
    };

}
