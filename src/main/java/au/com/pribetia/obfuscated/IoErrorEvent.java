package au.com.pribetia.obfuscated;

/**
 * Posted when a beacon listener fails while listening; multicast tells which channel failed.
 */
public final class IoErrorEvent {

    public final boolean multicast;

    public IoErrorEvent(boolean multicast) {
        this.multicast = multicast;
    }

    @Override
    public String toString() {
        return "IoErrorEvent{multicast=" + multicast + "}";
    }
}
