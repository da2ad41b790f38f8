package au.com.pribetia.obfuscated;

/**
 * Posted after SocketOpenedEvent, for screens that only need to know the Recorder is connected.
 */
public final class ConnectedEvent {
    /**
     * Has no fields; subscribers react to its type alone.
     */
    @Override
    public String toString() {
        return "ConnectedEvent{}";
    }
}
