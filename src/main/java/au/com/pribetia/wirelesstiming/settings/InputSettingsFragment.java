/*
 * Shows the audio-jack and volume-rocker input settings, leaving the two summary texts to
 * subclasses, and keeps summaries and enablement in step with the stored values. onStart fills
 * every summary and sets enablement, then registers the event-bus listener and the preference
 * listener; onStop removes both. Turning audio-jack input on without the record-audio permission
 * starts a request with code 1. Its outcome comes back as a PermissionResultEvent on the event
 * bus, and a denial unticks the checkbox and shows a toast.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import au.com.pribetia.obfuscated.AppSettings;
import au.com.pribetia.obfuscated.PermissionHelper;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.PermissionResultEvent;
import au.com.pribetia.obfuscated.StringListSetting;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Fragment for editing input settings.
 */
@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
abstract class InputSettingsFragment extends AbstractSettingsFragment {
    private static final String TAG = "WT.InputSettingsFragment";

    /**
     * Carries the rationale message and the single permission it requests.
     */
    private final PermissionHelper permissionHelper = new PermissionHelper(R.string.message_permission_rationale_record_audio, Manifest.permission.RECORD_AUDIO);

    private NumberPickerPreference minClosed, maxOpen;
    private ListPreference audioJackSignal;
    private AppSettings deviceSettings;
    private CheckBoxPreference audioJackInput;

    /**
     * Works only while the fragment is attached, since getActivity() returns null otherwise.
     */
    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.input_settings);

        audioJackSignal = (ListPreference) getPreferenceScreen().findPreference("audiojack.signal");
        maxOpen = (NumberPickerPreference) findPreference("audiojack.max_open");
        minClosed = (NumberPickerPreference) findPreference("audiojack.min_closed");
        audioJackInput = (CheckBoxPreference) findPreference("input.audiojack");
        // Both summary ids come from the subclass, so they must name existing string resources.
        audioJackInput.setSummary(getAudioJackSummary());
        deviceSettings = new AppSettings(getApplicationContext());

        Preference volumeRocker = findPreference("input.volumeRocker");
        volumeRocker.setSummary(getVolumeRockerSummary());
    }

    @StringRes
    public abstract int getAudioJackSummary();

    @StringRes
    public abstract int getVolumeRockerSummary();

    /**
     * Maps the stored signal key to its label through two parallel arrays. For example, if the
     * stored key is the second entry of keyValues, indexOf returns 1 and the summary becomes
     * displayValues[1].
     */
    private void setAudioJackSignalSummary() {
        final String input = new AppSettings(getActivity().getApplicationContext()).getAudioJackSignal();
        StringListSetting stringListSetting = new StringListSetting(getResources(),
                R.string.audiojack_defaultKeyValue, R.array.audiojack_keyValues, R.array.audiojack_displayValues);

        final int keyIndex = stringListSetting.keyValues.indexOf(input);

        AppLog.debug(StringListSetting.TAG, "input=" + input + " index=" + keyIndex + " keyValues=" + stringListSetting.keyValues + " displayValues=" + Arrays.toString(stringListSetting.displayValues));

        String displayString;

        // An unknown key (-1) or an index past the end of a shorter display array falls back to
        // the default display value instead of throwing.
        if (keyIndex == -1) {
            displayString = stringListSetting.defaultDisplayValue;
        } else if (keyIndex >= stringListSetting.displayValues.length) {
            displayString = stringListSetting.defaultDisplayValue;
        } else {
            displayString = stringListSetting.displayValues[keyIndex];
        }
        AppLog.debug(StringListSetting.TAG, "output=" + displayString);

        audioJackSignal.setSummary(displayString);
    }

    /**
     * At most one threshold is editable at a time. With audio-jack input on and signal "CLOSED",
     * minClosed is enabled and maxOpen is disabled. With input off, or any signal other than
     * "CLOSED" or "OPEN", both are disabled.
     */
    private void setEnablementForAudioSignalPrefs() {
        boolean enabled = deviceSettings.isAudioJackInput();
        String signal = deviceSettings.getAudioJackSignal();
        minClosed.setEnabled(enabled && "CLOSED".equals(signal));
        maxOpen.setEnabled(enabled && "OPEN".equals(signal));
    }

    private void setMaxOpenSummary() {
        // The stored number is formatted into the summary string resource.
        String summary = getResources().getString(R.string.input_settings_max_open_summary, deviceSettings.getAudioJackMaxOpen());
        maxOpen.setSummary(summary);
    }

    private void setMinClosedSummary() {
        String summary = getResources().getString(R.string.input_settings_min_closed_summary, deviceSettings.getAudioJackMinClosed());
        minClosed.setSummary(summary);
    }

    /**
     * Enablement is refreshed on every key change, because both the input switch and the signal
     * decide it; only the summary matching the changed key is rebuilt.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener onPreferencesChanged =
            new android.content.SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Request code 1 is the one StarterSettingsActivity turns into a
                    // PermissionResultEvent. The permission is requested only when the switch was
                    // just turned on.
                    if (key.equals("input.audiojack") && deviceSettings.isAudioJackInput()
                            && !permissionHelper.hasPermission(getApplicationContext())) {
                        permissionHelper.requestPermission(getActivity(), 1);
                    }
                    setEnablementForAudioSignalPrefs();
                    if (key.equals("audiojack.signal")) {
                        setAudioJackSignalSummary();
                    } else if (key.equals("audiojack.max_open")) {
                        setMaxOpenSummary();
                    } else if (key.equals("audiojack.min_closed")) {
                        setMinClosedSummary();
                    }
                }
            };

    /**
     * EventBus finds onEventMainThread by its name and calls it on the main thread, so it may
     * change preferences and show a toast.
     */
    private final Object eventListener = new Object() {

        public void onEventMainThread(PermissionResultEvent event) {
            AppLog.debug(TAG, "#onEvent " + event);
            if (!event.granted) {
                // Unchecking writes the preference, which fires onPreferencesChanged and disables
                // both threshold pickers again.
                audioJackInput.setChecked(false);
                Toast.makeText(getApplicationContext(), R.string.toast_audio_jack_requires_permission, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Summaries and enablement are set before the listener is registered, so they reflect
        // values that changed while the fragment was stopped.
        setAudioJackSignalSummary();
        setMaxOpenSummary();
        setMinClosedSummary();
        setEnablementForAudioSignalPrefs();
        EventBus.getDefault().register(eventListener);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(onPreferencesChanged);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(onPreferencesChanged);
        EventBus.getDefault().unregister(eventListener);
    }
}
