/*
 * Listens for setting changes and updates the activity's volume-rocker flag.
 */
package au.com.pribetia.obfuscated;

import android.content.SharedPreferences;

import au.com.pribetia.wirelesstiming.starter.StarterActivity;

/**
 * Keeps StarterActivity's allowVolumeRockerToStartRace in step with the input.volumeRocker setting.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final StarterActivity activity;

    public PreferenceChangeListener(StarterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored. The value is read again through the activity's settings rather
        // than from the sharedPreferences argument.
        if ("input.volumeRocker".equals(key)) {
            activity.allowVolumeRockerToStartRace = activity.settings.isVolumeRocker();
        }
    }
}
