package au.com.pribetia.obfuscated;

/**
 * Posted when a connection attempt to host:port could not be started.
 */
public final class ConnectionFailedEvent {
    public final String host;
    /**
     * The port stays a String, as given; nothing parses or checks it here.
     */
    public final String port;

    public ConnectionFailedEvent(String host, String port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "ConnectionFailedEvent{host=" + host + ", port=" + port + '}';
    }
}
