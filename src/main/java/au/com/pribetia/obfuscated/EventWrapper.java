package au.com.pribetia.obfuscated;

/**
 * Carries a message on the event bus; TimeKeeperClientController posts a wrapped WatchStopped
 * again, unwrapped.
 */
public final class EventWrapper {

    /**
     * Held as Object, so receivers check its type before use.
     */
    public final Object message;

    public EventWrapper(Object message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "EventWrapper{message=" + message + '}';
    }
}
