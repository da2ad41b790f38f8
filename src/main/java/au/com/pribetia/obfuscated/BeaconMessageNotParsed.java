package au.com.pribetia.obfuscated;

/**
 * Posted when a received beacon could not be parsed; multicastMessage tells which channel it came
 * in on.
 */
public final class BeaconMessageNotParsed {

    /**
     * Always false when posted by BroadcastBeaconListener.
     */
    public final boolean multicastMessage;

    public BeaconMessageNotParsed(boolean multicastMessage) {
        this.multicastMessage = multicastMessage;
    }

    @Override
    public String toString() {
        return "BeaconMessageNotParsed{multicast=" + multicastMessage + "}";
    }
}
