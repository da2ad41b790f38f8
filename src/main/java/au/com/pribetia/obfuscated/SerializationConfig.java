package au.com.pribetia.obfuscated;

/**
 * Settings of a write: m tells whether a feature is on; baseSettings.d makes JavaTypes.
 */
public abstract class SerializationConfig {
    public Settings baseSettings;

    public abstract boolean m(Feature feature);

    public enum Feature {
        USE_STATIC_TYPING
    }

    public static final class Settings {
        public HandlerFactory d;
    }
}
