package au.com.pribetia.obfuscated;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * Posted when a WebSocket to the Recorder closes or could not be opened. reason is one of the
 * WebSocket.ConnectionHandler CLOSE_* codes.
 */
public final class DisconnectEvent {
    public final WebSocketConnection connection;
    /**
     * Holds the close code from onClose; the close reason text isn't kept.
     */
    public final int reason;

    public DisconnectEvent(WebSocketConnection connection, int reason) {
        this.connection = connection;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "DisconnectEvent{connection=" + connection + ", reason=" + reason + '}';
    }
}
