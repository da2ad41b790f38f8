/*
 * Shows how the recorder is found and connected to. Summaries mirror host, port and both beacon
 * ports, and the auto-locate switch chooses between the beacon ports and the manual category.
 * onStart writes every summary and the enablement from stored values, then registers this fragment
 * as the listener. onStop unregisters it, and between the two each change updates only the
 * affected preference.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceCategory;

import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.wirelesstiming.starter.R;

/**
 * Fragment for editing how the recorder is located and connected to.
 */
public final class ServerSettingsFragment extends AbstractSettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private EditTextPreference prefMulticastBeaconPort;
    private EditTextPreference prefBroadcastBeaconPort;
    private PreferenceCategory prefCategoryLocateManual;
    private EditTextPreference prefHost;
    private EditTextPreference prefPort;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.server_settings);
        this.prefMulticastBeaconPort = (EditTextPreference) this.getPreferenceScreen().findPreference("recorder.beacon.port");
        this.prefBroadcastBeaconPort = (EditTextPreference) this.getPreferenceScreen().findPreference("recorder.beacon.port.broadcast");
        this.prefCategoryLocateManual = (PreferenceCategory) this.getPreferenceScreen().findPreference("recorder.locate.manual");
        this.prefHost = (EditTextPreference) this.getPreferenceScreen().findPreference("recorder.host");
        this.prefPort = (EditTextPreference) this.getPreferenceScreen().findPreference("recorder.port");
    }

    /**
     * When autoLocate is true, both beacon port fields are enabled and the whole manual category
     * is disabled; when false, the opposite.
     */
    private void updateViews(boolean autoLocate) {
        prefMulticastBeaconPort.setEnabled(autoLocate);
        prefBroadcastBeaconPort.setEnabled(autoLocate);
        prefCategoryLocateManual.setEnabled(!autoLocate);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each listed key updates only its own summary, and other keys are ignored. A missing
        // string shows as an empty summary.
        if (key.equals("recorder.host")) {
            prefHost.setSummary(sharedPreferences.getString(key, ""));
        } else if (key.equals("recorder.port")) {
            prefPort.setSummary(sharedPreferences.getString(key, ""));
        } else if (key.equals("recorder.beacon.port")) {
            this.prefMulticastBeaconPort.setSummary(sharedPreferences.getString(key, ""));
        } else if (key.equals("recorder.beacon.port.broadcast")) {
            this.prefBroadcastBeaconPort.setSummary(sharedPreferences.getString(key, ""));
        } else if (key.equals("recorder.auto.locate")) {
            // A missing auto-locate value counts as true, the same default onStart uses.
            updateViews(sharedPreferences.getBoolean("recorder.auto.locate", true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences dps = getPreferenceManager().getSharedPreferences();
        // Here the port summaries are read through AppSettings, while onSharedPreferenceChanged
        // reads the raw stored strings with an empty default.
        this.prefMulticastBeaconPort.setSummary(AppSettings.getBeaconPort(dps).toString());
        this.prefBroadcastBeaconPort.setSummary(AppSettings.getBroadcastPort(dps).toString());
        prefHost.setSummary(dps.getString("recorder.host", ""));
        prefPort.setSummary(AppSettings.getPort(dps));
        updateViews(dps.getBoolean("recorder.auto.locate", true));
        // Registered only after every summary and the enablement are written from the stored
        // values.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors onStart, which registers after super.onStart.
        this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
}
