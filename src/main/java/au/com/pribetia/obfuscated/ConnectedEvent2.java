package au.com.pribetia.obfuscated;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * Posted when a WebSocket to the Recorder has opened; carries that socket.
 */
public final class ConnectedEvent2 {
    public final WebSocketConnection connection;

    public ConnectedEvent2(WebSocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public String toString() {
        return "ConnectedEvent2{connection=" + connection + '}';
    }
}
