package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn|Android WebSocket client's WebSocket interface: holds the callback
 * interface and the close codes passed to {@link ConnectionHandler#onClose}.
 */
public interface WebSocket {

    interface ConnectionHandler {

        /** Closed on request (by either side, with WebSocket status 1000). */
        int CLOSE_NORMAL = 1;
        /** The TCP connect or the opening handshake did not complete. */
        int CLOSE_CANNOT_CONNECT = 2;
        /** An open connection was lost or closed by the server with another status. */
        int CLOSE_CONNECTION_LOST = 3;
        int CLOSE_PROTOCOL_ERROR = 4;
        /** The server refused the opening handshake. */
        int CLOSE_SERVER_ERROR = 6;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
