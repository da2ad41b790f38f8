package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn|Android WebSocket client's WebSocketException (that library is not
 * served by any registry): thrown by {@link WebSocketConnection#connect} when it can't start.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
