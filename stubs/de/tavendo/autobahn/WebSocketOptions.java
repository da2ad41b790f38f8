package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn|Android WebSocket client's WebSocketOptions: the socket settings
 * {@link WebSocketConnection} applies to its Java-WebSocket client.
 */
public class WebSocketOptions {

    int socketConnectTimeout = 6000;
    boolean tcpNoDelay = true;

    /** Milliseconds to wait for the TCP connect and the opening handshake. */
    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    /** 0 turns automatic reconnect off; this stand-in never reconnects by itself, so it ignores the interval. */
    public void setReconnectInterval(int reconnectInterval) {
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }
}
