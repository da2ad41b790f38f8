/*
 * Settings activity for the starter app. It names its headings XML and forwards the result of the
 * record-audio permission request, code 1, to InputSettingsFragment as a PermissionResultEvent on
 * the default event bus. Other request codes go to the superclass.
 */
package au.com.pribetia.wirelesstiming.settings;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import au.com.pribetia.obfuscated.PermissionResultEvent;
import au.com.pribetia.obfuscated.PreferenceHeadingsActivity;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

/**
 * Activity for editing app settings.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class StarterSettingsActivity extends PreferenceHeadingsActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: // record audio permission request
                // An empty result array, as when the request is interrupted, counts as denied;
                // otherwise only the first permission's result is checked.
                boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                EventBus.getDefault().post(new PermissionResultEvent(granted));
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPreferenceHeadingsXml() {
        return R.xml.preference_headings;
    }
}
