package au.com.pribetia.obfuscated;

/**
 * Settings of a write: isEnabled tells whether a feature is on; base.typeFactory makes JavaTypes.
 */
public abstract class SerializationConfig {
    public BaseSettings base;

    public abstract boolean isEnabled(Feature feature);

    public enum Feature {
        /**
         * The only Feature an isEnabled call can name.
         */
        USE_STATIC_TYPING
    }

    public static final class BaseSettings {
        public TypeFactory typeFactory;
    }
}
