package au.com.pribetia.obfuscated;

/**
 * Posted when a beacon listener cannot be started; reason is the cause's message and may be null.
 */
public final class ListenerStartFailedEvent {

    /**
     * True when the multicast listener failed, false for the broadcast one;
     * RecorderLocator.startTracker sets it.
     */
    public final boolean multicast;
    public final String reason;

    public ListenerStartFailedEvent(boolean multicast, String reason) {
        this.multicast = multicast;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ListenerStartFailedEvent{multicast=" + multicast + ", reason='" + reason + "'}";
    }
}
