/*
 * Reads and writes the app's settings in the default shared preferences. Most instance getters
 * take their fallback from app resources, while the static helpers receive a SharedPreferences and
 * use fixed literals. The two beacon port getters repair a stored value that will not parse by
 * writing the default back. getTimekeeperSettings combines the colour, chief flag and lane
 * settings into one TimeKeeper.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.starter.R;

import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public final class AppSettings {

    /**
     * Backs every getter and setter here; these are the same default preferences the preference
     * screens use.
     */
    public final SharedPreferences preferences;
    public final Context context;

    public AppSettings(Context context) {
        // Keeps the application context rather than the one passed in, so this object never holds
        // a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isAutoStart() {
        // The resource value is used only when the key has never been stored.
        boolean defaultValue = context.getResources().getBoolean(R.bool.general_auto_start_default);
        return preferences.getBoolean("general.autoStart", defaultValue);
    }

    public void setAutoStart(boolean newValue) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("general.autoStart", newValue);
        // apply writes to disk asynchronously, but the new value is visible to getBoolean at once.
        editor.apply();
    }

    public boolean isTimeoutUpgradeDialog() {
        boolean defaultValue = context.getResources().getBoolean(R.bool.general_timeout_upgrade_dialog);
        return preferences.getBoolean("general.timeoutUpgradeDialog", defaultValue);
    }

    public static boolean isAutoLocate(SharedPreferences preferences) {
        // Auto-locate is on when the key is unset.
        return preferences.getBoolean("recorder.auto.locate", true);
    }

    public static Integer getBroadcastPort(SharedPreferences preferences) {
        String defaultValue = Integer.toString(8019);
        // The port is stored as a string and parsed here.
        String port = preferences.getString("recorder.beacon.port.broadcast", defaultValue);
        try {
            return Integer.valueOf(port);
        } catch (NumberFormatException e) {
            port = Integer.toString(8019);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("recorder.beacon.port.broadcast", port);
            editor.apply();
            return 8019;
        }
    }

    public static Integer getBeaconPort(SharedPreferences preferences) {
        String defaultValue = Integer.toString(8020);
        String port = preferences.getString("recorder.beacon.port", defaultValue);
        try {
            return Integer.valueOf(port);
        } catch (NumberFormatException e) {
            port = Integer.toString(8020);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("recorder.beacon.port", port);
            editor.apply();
            return 8020;               
        }

    }

    public static String getHost(SharedPreferences preferences) {
        // Gives an empty string when no host has been saved.
        return preferences.getString("recorder.host", "");
    }

    public static String getPort(SharedPreferences preferences) {
        // Returned unparsed and unchecked, unlike the beacon ports; the default matches the beacon
        // port default of 8020.
        return preferences.getString("recorder.port", Integer.toString(8020));
    }

    public TimeKeeper getTimekeeperSettings() {
        // valueOf needs an exact constant name: a stored "Red" maps to LaneColour.Red, while "red"
        // throws IllegalArgumentException.
        LaneColour timekeeperColour = LaneColour.valueOf(getTimekeeperColour());

        // A chief timekeeper always gets lane 999, whatever lane is stored.
        return isChiefTimekeeper() ? new TimeKeeper(999, timekeeperColour) : new TimeKeeper(getTimekeeperLane(), timekeeperColour);
    }

    public String getAudioJackSignal() {
        String defaultValue = context.getString(R.string.audiojack_defaultKeyValue);
        return preferences.getString("audiojack.signal", defaultValue);
    }

    public int getAudioJackMaxOpen() {
        int defaultValue = context.getResources().getInteger(R.integer.audio_jack_maxOpen_default);

        // Stored as an int, unlike the string-valued ports.
        return preferences.getInt("audiojack.max_open", defaultValue);
    }

    public int getAudioJackMinClosed() {
        int defaultValue = context.getResources().getInteger(R.integer.audio_jack_minClosed_default);

        return preferences.getInt("audiojack.min_closed", defaultValue);
    }

    public String getTimekeeperColour() {
        String defaultValue = context.getResources().getString(R.string.timekeeper_colour_defaultKeyValue);

        return preferences.getString("timekeeper.colour", defaultValue);
    }

    public int getTimekeeperLane() {
        int defaultValue = context.getResources().getInteger(R.integer.timekeeper_lane_default);

        return preferences.getInt("timekeeper.lane", defaultValue);
    }

    public boolean isAudioJackInput() {
        boolean defaultValue = context.getResources().getBoolean(R.bool.input_audio_jack_default);

        return preferences.getBoolean("input.audiojack", defaultValue);
    }

    public boolean isChiefTimekeeper() {
        boolean defaultValue = context.getResources().getBoolean(R.bool.timekeeper_chiefTimekeeper_default);

        return preferences.getBoolean("timekeeper.chiefTimekeeper", defaultValue);
    }

    public boolean isManualTimekeeper() {
        boolean defaultValue = context.getResources().getBoolean(R.bool.timekeeper_manual_default);

        return preferences.getBoolean("timekeeper.manual", defaultValue);
    }

    public boolean isVolumeRocker() {
        boolean defaultValue = context.getResources().getBoolean(R.bool.input_volume_rocker_default);

        return preferences.getBoolean("input.volumeRocker", defaultValue);
    }

    /**
     * The keys that make up the audio-jack input settings.
     */
    public static final List<String> audioJackKeys = Arrays.asList("input.audiojack", "audiojack.signal", "audiojack.min_closed", "audiojack.max_open");
}
