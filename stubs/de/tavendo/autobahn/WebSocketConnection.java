package de.tavendo.autobahn;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Autobahn|Android WebSocketConnection (not served by any registry); the
 * Java-WebSocket client does the work. connect() returns at once and the outcome arrives through
 * the handler: onOpen, or onClose with a WebSocket.ConnectionHandler code. Unlike Autobahn, which
 * delivered on the Android main thread, every callback here arrives on the client's socket thread.
 */
public class WebSocketConnection implements WebSocket {

    private volatile WebSocketClient client;

    /**
     * Starts connecting to a ws:// uri. headers holds Map.Entry name/value pairs (may be empty).
     */
    public void connect(String uri, String[] subprotocols, final WebSocket.ConnectionHandler handler,
                        WebSocketOptions options, List headers) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI target;
        try {
            target = new URI(uri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        if (!"ws".equals(target.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        List<IProtocol> protocols = new ArrayList<IProtocol>();
        if (subprotocols != null) {
            for (String p : subprotocols) {
                protocols.add(new Protocol(p));
            }
        }
        if (protocols.isEmpty()) {
            protocols.add(new Protocol(""));
        }
        Map<String, String> httpHeaders = new HashMap<String, String>();
        if (headers != null) {
            for (Object o : headers) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                httpHeaders.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        WebSocketClient c = new WebSocketClient(target,
                new Draft_6455(Collections.<IExtension>emptyList(), protocols),
                httpHeaders, options.socketConnectTimeout) {
            private boolean opened;

            @Override public void onOpen(ServerHandshake handshake) {
                opened = true;
                handler.onOpen();
            }

            // Text frames go to onTextMessage only, as Autobahn does unless raw text is asked for.
            @Override public void onMessage(String message) {
                handler.onTextMessage(message);
            }

            @Override public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                handler.onBinaryMessage(payload);
            }

            @Override public void onClose(int code, String reason, boolean remote) {
                int autobahnCode;
                if (!opened) {
                    autobahnCode = code == CloseFrame.NEVER_CONNECTED
                            ? ConnectionHandler.CLOSE_CANNOT_CONNECT : ConnectionHandler.CLOSE_SERVER_ERROR;
                } else if (code == CloseFrame.NORMAL) {
                    autobahnCode = ConnectionHandler.CLOSE_NORMAL;
                } else if (code == CloseFrame.PROTOCOL_ERROR) {
                    autobahnCode = ConnectionHandler.CLOSE_PROTOCOL_ERROR;
                } else {
                    autobahnCode = ConnectionHandler.CLOSE_CONNECTION_LOST;
                }
                handler.onClose(autobahnCode, reason);
            }

            @Override public void onError(Exception ex) {
                // Java-WebSocket follows every fatal error with onClose, which reports it.
            }
        };
        c.setTcpNoDelay(options.tcpNoDelay);
        client = c;
        c.connect();
    }

    public boolean isConnected() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /** Queues one text frame; dropped when the socket is not open, as the closing handler reports. */
    public void sendTextMessage(String payload) {
        WebSocketClient c = client;
        if (c == null) {
            return;
        }
        try {
            c.send(payload);
        } catch (WebsocketNotConnectedException e) {
            // the connection is closing; onClose tells the handler
        }
    }

    /** Starts a normal close; the handler then gets onClose(CLOSE_NORMAL). */
    public void disconnect() {
        WebSocketClient c = client;
        if (c != null) {
            c.close();
        }
    }
}
