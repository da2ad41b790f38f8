/*
 * Supplies the starter app's audio-jack and volume-rocker summary strings to
 * InputSettingsFragment.
 */
package au.com.pribetia.wirelesstiming.settings;

import au.com.pribetia.wirelesstiming.starter.R;

public final class StarterInputSettingsFragment extends InputSettingsFragment {
    @Override
    public int getAudioJackSummary() {
        return R.string.starter_startButton_audiojack_summary;
    }

    @Override
    public int getVolumeRockerSummary() {
        return R.string.starter_startButton_volume_summary;
    }
}
