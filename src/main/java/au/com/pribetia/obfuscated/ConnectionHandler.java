/*
 * Turns the callbacks of one WebSocket into EventBus posts. Opening posts SocketOpenedEvent and
 * then ConnectedEvent; closing posts DisconnectEvent carrying the close code. Raw frames are
 * decoded as UTF-8 and then take the same path as text frames: Jackson parses them into a Message,
 * which is stamped and posted. Binary frames are only logged.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Callbacks of one WebSocket to the Recorder: posts SocketOpenedEvent and ConnectedEvent when it
 * opens, DisconnectEvent when it closes, and each text frame read as its Message, stamped with the
 * local receipt time. A frame that cannot be read posts MessageConversionErrorEvent.
 */
public final class ConnectionHandler implements WebSocket.ConnectionHandler {
    public static final String TAG = LogTags.forClass(ConnectionHandler.class, LogMessageBuilder.newBuilder("WT."));

    public final WebSocketConnection connection;
    /**
     * A single mapper per handler, reused for every frame this connection delivers.
     */
    public final ObjectMapper jsonReader = new ObjectMapper();

    public ConnectionHandler(WebSocketConnection connection, DispatchingSender sender) {
        this.connection = connection;
    }

    @Override
    public void onOpen() {
        AppLog.debug(TAG, "#onOpen " + connection);
        EventBus.getDefault().post(new SocketOpenedEvent(connection));
        EventBus.getDefault().post(new ConnectedEvent());
    }

    @Override
    public void onClose(int code, String reason) {
        AppLog.debug(TAG, "#onClose code=" + code + " reason=" + reason + " " + connection);
        EventBus.getDefault().post(new DisconnectEvent(connection, code));
    }

    @Override
    public void onTextMessage(String payload) {
        // The clock is read before parsing, so the stamp marks when the frame arrived rather than
        // when parsing ended.
        final long receiptTime = System.currentTimeMillis();
        final Message message;
        try {
            message = jsonReader.readValue(payload, Message.class);
        } catch (IOException e) {
            AppLog.warn(TAG, "#onTextMessage could not convert " + payload, e);
            EventBus.getDefault().post(new MessageConversionErrorEvent(payload, e));
            // Returning here keeps a null message off the bus; the failure reaches subscribers
            // only as MessageConversionErrorEvent.
            return;
        }
        // Set after parsing, so it overwrites whatever value parsing left in receiptTime.
        message.receiptTime = receiptTime;
        EventBus.getDefault().post(message);
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
        // Decoding as UTF-8 gives the same String a text frame would, so both kinds share one
        // parse-and-post path.
        onTextMessage(new String(payload, Charset.forName("UTF-8")));
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        AppLog.warn(TAG, "#onBinaryMessage ignored " + payload.length + " bytes");
    }
}
