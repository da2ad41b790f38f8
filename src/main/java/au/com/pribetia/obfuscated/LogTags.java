package au.com.pribetia.obfuscated;

/**
 * Builds the log tags the classes declare: the given prefix (such as "WT.") followed by the class's simple name.
 */
public final class LogTags {
    public static final String PREFERENCES_TAG = "WT.Preferences";

    public static String forClass(final Class<?> cls, final StringBuilder prefix) {
        // append changes the given builder, so each caller passes a fresh one.
        return prefix.append(cls.getSimpleName()).toString();
    }
}
