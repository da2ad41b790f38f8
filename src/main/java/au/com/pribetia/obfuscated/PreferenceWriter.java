/*
 * Writes one string preference per call and saves it with apply, which writes in the background
 * and reports no failure.
 */
package au.com.pribetia.obfuscated;

import android.content.SharedPreferences;

/**
 * Writes single preference values.
 */
public final class PreferenceWriter {
    public static void putString(final SharedPreferences preferences, final String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }
}
