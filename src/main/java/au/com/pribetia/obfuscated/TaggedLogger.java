package au.com.pribetia.obfuscated;

/**
 * Writes debug lines under a fixed tag.
 */
public final class TaggedLogger {
    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    /**
     * Always logs at debug level, under tag.
     */
    public void log(String message) {
        AppLog.debug(tag, message);
    }
}
