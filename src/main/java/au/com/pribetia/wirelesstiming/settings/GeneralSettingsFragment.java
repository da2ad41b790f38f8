/*
 * Shows the general settings screen and, while the fragment is started, reacts to changes of the
 * auto-start preference. Turning it on without the background-start permission asks for that
 * permission, and turning it off forces the checkbox unchecked. The listener is registered in
 * onStart and removed in onStop, so changes made while the fragment is stopped are not seen here.
 * deviceSettings and autoStartAppPref are set in onCreatePreferences, which runs before onStart,
 * so the listener can rely on both.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;

import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.obfuscated.AutoStartHelper;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.LogMessageBuilder;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Fragment for editing general settings.
 */
public final class GeneralSettingsFragment extends AbstractSettingsFragment {

    private static final String TAG = "WT.GeneralSettingsFragment";

    private AppSettings deviceSettings;
    private CheckBoxPreference autoStartAppPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.general_settings);
        autoStartAppPref = (CheckBoxPreference) findPreference("general.autoStart");
        deviceSettings = new AppSettings(getContext());
    }

    /**
     * Held in a field so that register and unregister get the same instance; SharedPreferences
     * holds listeners only weakly, so the field also keeps it alive.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener onPreferencesChanged =
            new android.content.SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key.equals("general.autoStart")) {
                        AutoStartHelper autoStartHelper = new AutoStartHelper();
                        // The permission is checked on every auto-start change, whichever way the
                        // value moved.
                        boolean canStartFromBackground = autoStartHelper.hasPermission(getActivity());
                        AppLog.debug(TAG, LogMessageBuilder.newBuilder("#onSharedPreferenceChanged key=").append(key).append(" autoStartApp=")
                                .append(deviceSettings.isAutoStart()).append(" canStartFromBackground=")
                                .append(canStartFromBackground).toString());
                        // The new value is read back through deviceSettings rather than from the
                        // sharedPreferences argument. Request code 7 is handed to the helper
                        // unchanged.
                        if (deviceSettings.isAutoStart() && !canStartFromBackground) {
                            autoStartHelper.requestPermission(getActivity(), 7);
                        } else if (!deviceSettings.isAutoStart()) {
                            // Re-syncs the checkbox with the stored off value.
                            autoStartAppPref.setChecked(false);
                        }
                    }
                }
            };

    @Override
    public void onStart() {
        AppLog.debug(TAG, "#onStart");
        super.onStart();
        SharedPreferences dps = getPreferenceScreen().getSharedPreferences();
        dps.registerOnSharedPreferenceChangeListener(onPreferencesChanged);
    }

    @Override
    public void onStop() {
        AppLog.debug(TAG, "#onStop");
        super.onStop();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onPreferencesChanged);
    }
}
