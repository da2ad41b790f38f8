/*
 * Sets up the starter app process. It installs a default EventBus that neither posts nor logs
 * no-subscriber events, and after the base setup it applies default values from four preference
 * XML files. It then records the client type as Starter and migrates the stored preferences to
 * settings version 3. The ACRA annotations on the class choose the crash report fields, the
 * key-value format, sending by HTTP POST and the report dialog class.
 */
package au.com.pribetia.wirelesstiming.starter;

import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.obfuscated.AppBuildConfig;
import au.com.pribetia.obfuscated.BaseApplication;
import au.com.pribetia.obfuscated.ClientType;
import au.com.pribetia.obfuscated.LogTags;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.PreferenceWriter;
import au.com.pribetia.wirelesstiming.error.WylasCrashReportDialog;

import de.greenrobot.event.EventBus;

import org.acra.ReportField;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraDialog;
import org.acra.annotation.AcraHttpSender;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
@AcraCore(buildConfigClass = AppBuildConfig.class, reportContent = {
        ReportField.DISPLAY,
        ReportField.SETTINGS_SECURE,
        ReportField.STACK_TRACE,
        ReportField.CUSTOM_DATA,
        ReportField.USER_CRASH_DATE,
        ReportField.PHONE_MODEL,
        ReportField.APP_VERSION_NAME,
        ReportField.APP_VERSION_CODE,
        ReportField.PACKAGE_NAME,
        ReportField.ANDROID_VERSION},
        reportFormat = StringFormat.KEY_VALUE_LIST)
@AcraHttpSender(httpMethod = HttpSender.Method.POST,
        uri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY")
@AcraDialog(reportDialogClass = WylasCrashReportDialog.class)
public final class StarterApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate so that every later EventBus.getDefault() uses this
        // configured instance; installing a default bus after one already exists raises an error.
        EventBus.builder()
                .sendNoSubscriberEvent(false)
                .logNoSubscriberMessages(false)
                .installDefaultEventBus();

        super.onCreate();
        // With readAgain set to true, the XML defaults are re-read on every start, but only keys
        // that have no stored value are filled in.
        PreferenceManager.setDefaultValues(this, R.xml.server_settings, true);
        PreferenceManager.setDefaultValues(this, R.xml.input_settings, true);
        PreferenceManager.setDefaultValues(this, R.xml.general_settings, true);
        PreferenceManager.setDefaultValues(this, R.xml.hidden_settings, true);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Written on every start, replacing whatever client type was stored.
        PreferenceWriter.putString(defaultSharedPreferences, "general.clientType", ClientType.Starter.name());

        String tag = LogTags.PREFERENCES_TAG;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int targetVersion = 3;
        int currentVersion;
        //Reset a corrupt settings version
        String sCurrentVersion = sharedPreferences.getString("settings.version", "0");
        // An unparsable value is treated as version 0 both in memory and in storage, so every step
        // runs again.
        try {
            currentVersion = Integer.parseInt(sCurrentVersion);
        } catch (NumberFormatException e) {
            //Set to default
            currentVersion = 0;
            PreferenceWriter.putString(sharedPreferences, "settings.version", "0");
        }
        // Each step runs when the stored version is below its number, so the steps add up: version
        // 0 or 1 sets both ports, version 2 sets only the broadcast port, and 3 or higher skips
        // everything. Versions above 3 are left as they are.
        if (currentVersion < targetVersion) {
            if (currentVersion < 2) {
                int beaconMulticastPort = 8020;
                PreferenceWriter.putString(sharedPreferences, "recorder.beacon.port", Integer.valueOf(beaconMulticastPort).toString());
                AppLog.info(tag, "Updated Multicast Beacon port to " + beaconMulticastPort);
            }
            if (currentVersion < 3) {
                int beaconBroadcastPort = 8019;
                PreferenceWriter.putString(sharedPreferences, "recorder.beacon.port.broadcast", Integer.valueOf(beaconBroadcastPort).toString());
                AppLog.info(tag, "Updated Broadcast Beacon port to " + beaconBroadcastPort);
            }
            // The new version is written only after the steps. If the process dies before this
            // point they run again, and because they write fixed values the result is the same.
            PreferenceWriter.putString(sharedPreferences, "settings.version", Integer.toString(targetVersion));
            AppLog.info(tag, "Preferences were at version " + currentVersion + " - upgraded to version " + targetVersion);
        } else {
            AppLog.debug(tag, "Preferences at version " + currentVersion + " - target version is " + targetVersion + " - no need to update preferences");
        }
    }
}// end StarterApplication
