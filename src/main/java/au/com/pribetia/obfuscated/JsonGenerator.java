package au.com.pribetia.obfuscated;

/**
 * Token writer of the JSON-internals copy.
 */
public abstract class JsonGenerator {
    public abstract void writeNumber(long value);

    public abstract void writeNumber(short value);

    public abstract void writeString(String text);

    public abstract void writeStartObject();

    public abstract void writeStringField(String fieldName, String value);

    public abstract void writeEndObject();

    /**
     * Generator options, each with its default state and its bit in a feature mask.
     */
    public enum Feature {
        /**
         * The constant list is empty, so the enum only defines the shape a feature takes.
         */
        ;

        public final boolean enabledByDefault;
        /**
         * One bit per feature, so several features combine by OR into one int.
         */
        public final int mask;

        Feature(boolean enabledByDefault, int mask) {
            this.enabledByDefault = enabledByDefault;
            this.mask = mask;
        }
    }
}
