package au.com.pribetia.obfuscated;

/**
 * The JSON datagram the Recorder sends as its beacon, e.g. {"recorderLocation":"host:port"}.
 */
public final class BeaconMessage {

    /**
     * Host and port as one string. It is filled by Jackson and stays null if the datagram lacks
     * it.
     */
    public String recorderLocation;

    @Override
    public String toString() {
        return "BeaconMessage{recorderLocation='" + recorderLocation + "'}";
    }
}
