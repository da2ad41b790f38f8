package au.com.pribetia.obfuscated;

/**
 * Posted when a connection attempt to a located Recorder starts.
 */
public final class ConnectingEvent {
    /**
     * Has no fields; the attempt's host and port aren't carried.
     */
    @Override
    public String toString() {
        return "ConnectingEvent{}";
    }
}
