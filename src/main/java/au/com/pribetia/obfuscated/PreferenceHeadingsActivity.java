package au.com.pribetia.obfuscated;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import au.com.pribetia.wirelesstiming.settings.PreferenceHeadersFragment;

/**
 * Settings activity: shows the headings of getPreferenceHeadingsXml() and opens the fragment a
 * heading names in its place, with Back returning to the headings.
 */
public abstract class PreferenceHeadingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    public static final String TAG = LogTags.forClass(PreferenceHeadingsActivity.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * Resource id of the headings XML; each subclass chooses which headings appear.
     */
    public abstract int getPreferenceHeadingsXml();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferenceHeadersFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        AppLog.debug(TAG, "#onPreferenceStartFragment fragment=" + pref.getFragment());
        // The fragment class named by the heading is created by reflection, with the heading's
        // extras as its arguments.
        final Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        // Pushed on the back stack under the preference key, so Back pops it and the headings show
        // again.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(pref.getKey())
                .commit();
        // true tells the caller the fragment start was handled here.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7: GeneralSettingsFragment opened the overlay permission screen for
        // general.autoStart; without the grant the setting is turned off again, as WtBaseActivity does.
        if (requestCode == 7 && !new AutoStartHelper().hasPermission(this)) {
            AppLog.debug(TAG, "#onActivityResult canDrawOverlays=false");
            new AppSettings(this).setAutoStart(false);
        }
    }
}
