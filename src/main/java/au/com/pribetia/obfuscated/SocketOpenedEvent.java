package au.com.pribetia.obfuscated;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * Posted when a WebSocket to the Recorder has opened; carries that socket.
 */
public final class SocketOpenedEvent {
    public final WebSocketConnection connection;

    /**
     * Carries the socket itself, so a subscriber can tell which socket opened.
     */
    public SocketOpenedEvent(WebSocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public String toString() {
        return "SocketOpenedEvent{connection=" + connection + '}';
    }
}
