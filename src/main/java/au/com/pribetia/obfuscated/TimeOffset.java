package au.com.pribetia.obfuscated;

/**
 * Offset from local to Recorder time that the log4j loggers add to their timestamps; null until the
 * clocks are synced.
 */
public final class TimeOffset {
    /**
     * Volatile because the sync sets it and the loggers read it without a lock.
     */
    public volatile Long offsetMillis;
}
