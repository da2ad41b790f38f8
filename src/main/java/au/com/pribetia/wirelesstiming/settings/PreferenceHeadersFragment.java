/*
 * Fills the headings screen from the XML resource named by the hosting activity, when that
 * activity is a PreferenceHeadingsActivity. Under any other activity the screen is left empty and
 * a warning is logged.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;

import au.com.pribetia.obfuscated.LogMessageBuilder;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.PreferenceHeadingsActivity;

@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
public final class PreferenceHeadersFragment extends AbstractSettingsFragment {
    private static final String TAG = "WT.PreferenceHeadersFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity currentActivity = getActivity();
        if (currentActivity instanceof PreferenceHeadingsActivity) {
            PreferenceHeadingsActivity activity = (PreferenceHeadingsActivity) currentActivity;
            AppLog.debug(TAG, LogMessageBuilder.newBuilder("#onCreatePreferences prefHeaders=").append(activity.getPreferenceHeadingsXml()).toString());
            // The id comes from getPreferenceHeadingsXml, so each activity subclass chooses its
            // own headings; StarterSettingsActivity returns R.xml.preference_headings.
            this.addPreferencesFromResource(activity.getPreferenceHeadingsXml());
        } else {
            AppLog.warn(TAG, "Cannot assign preference headings - Activity is not an SettingsActivity : " + currentActivity);
        }
    }
}
