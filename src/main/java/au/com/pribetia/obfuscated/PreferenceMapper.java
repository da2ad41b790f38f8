/*
 * Copies one boolean from SharedPreferences into a map under a separate key, falling back to
 * defaultValue when the preference is absent.
 */
package au.com.pribetia.obfuscated;

import android.content.SharedPreferences;

import java.util.HashMap;

public final class PreferenceMapper {
    public static void putBooleanPreference(SharedPreferences preferences, String key, boolean defaultValue, HashMap map, String mapKey) {
        map.put(mapKey, preferences.getBoolean(key, defaultValue));
    }
}
