package au.com.pribetia.obfuscated;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;

/**
 * Provides a User-Visible Java Object for a list of keys and list of human presentations thereof for that key
 */
public final class StringListSetting {
    public static final String TAG = LogTags.forClass(StringListSetting.class, LogMessageBuilder.newBuilder("WT."));
    public final String[] displayValues;
    public final List<String> keyValues;
    public final String defaultDisplayValue;

    /**
     * @param resources Android Resources Object
     * @param defaultKeyResId resource id for the default key
     * @param keysResId array of constant keys
     * @param displayValuesResId associated list of human-readable values for display on screen
     */
    public StringListSetting(Resources resources, int defaultKeyResId, int keysResId, int displayValuesResId) {
        // Set the list of key string values (strings by design)
        this.keyValues = Arrays.asList(
            resources.getStringArray(keysResId)
        );

        // Set the list of user-visible text string values (strings by design)
        this.displayValues = resources.getStringArray(displayValuesResId);

        // Find the default key.
        String defaultKeyString = resources.getString(defaultKeyResId);

        // Use that to search the keys to find the matching human-readable value.
        int defaultKeyIndex = keyValues.indexOf(defaultKeyString);

        // The logs are written before the lookup so a failed lookup still leaves the keys and
        // values in the log.
        AppLog.log(TAG, "defaultKeyString=" + defaultKeyString + " defaultKeyIndex=" + defaultKeyIndex + " keyValues=" + keyValues + " displayValues=" + Arrays.asList(displayValues));
        
        // Fail-fast.
        defaultDisplayValue = displayValues[defaultKeyIndex];
        
        AppLog.log(TAG, "defaultKey=" + defaultKeyString + " defaultDisplayValue=" + defaultDisplayValue + " index=" + defaultKeyIndex + " keyValues=" + keyValues);
    }
}
