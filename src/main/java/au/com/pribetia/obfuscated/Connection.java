/*
 * Manages one WebSocket link to the server and sends JSON messages over it. connect opens a socket
 * with a ConnectionHandler, but the connection field is set only when EventsSubscriber receives a
 * SocketOpenedEvent and cleared on a matching DisconnectEvent; MessageSender reads that field for
 * every send. Outgoing traffic goes through a DispatchingSender that pairs a ReliableSender with
 * the MessageSender, and the MessageStore is built on that same sender. start registers the
 * subscribers on the default EventBus and launches the resender thread; stop unregisters them and
 * signals that thread to end.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import au.com.pribetia.wirelesstiming.event.SyncClocksRequest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Holds the WebSocket connection to the server and sends
 * messages over it.
 *
 */
public final class Connection
{
    public static final String TAG = LogTags.forClass(Connection.class, LogMessageBuilder.newBuilder("WT."));
    /**
     * Filled lazily by getClientId and cached, so preferences are read at most once per instance.
     */
    public String clientId;
    public final Context context;
    public final Object eventSubscriber = new EventsSubscriber();
    /**
     * Gives a stable id per install: the first call ever creates a random UUID and stores it under
     * "device.clientId", and later calls, even in later processes, read it back. Synchronized so
     * two concurrent first calls cannot produce different ids.
     */
    public synchronized String getClientId() {
        if(clientId == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(!prefs.contains("device.clientId")) {
                String uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("device.clientId", uuid);
                // apply writes asynchronously; clientId is assigned directly, so this call does
                // not wait for the write to finish.
                edit.apply();
                clientId = uuid;
            } else {
                clientId = prefs.getString("device.clientId", UUID.randomUUID().toString());
            }
        }
        return clientId;
    }
    /**
     * Set only by the SocketOpenedEvent handler and cleared by the DisconnectEvent handler; null
     * means there is no socket to send on.
     */
    public WebSocketConnection connection;

    public class MessageSender implements MessageRecipient {

        public final ObjectMapper jsonWriter = new ObjectMapper();

        /**
         * Serializes the message, sends it as one text frame and returns the send time in
         * milliseconds. Serialization comes before the connection check, so a message that cannot
         * be serialized raises IllegalStateException even when offline. A missing or closed socket
         * raises NotConnectedException and nothing is sent. nrPreviousAttempts appears only in the
         * log line.
         */
        public synchronized Long send(Message message, int nrPreviousAttempts) throws NotConnectedException {
            String json;
            try {
                json = jsonWriter.writeValueAsString(message);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Could not convert to Json : " + message, e);
            }
            // Copied into a local so the null check and the send use the same socket, even if an
            // event handler replaces the field in the meantime.
            final WebSocketConnection connection = Connection.this.connection;
            if(connection == null || !connection.isConnected()) {
                throw new NotConnectedException();
            }
            // The time is taken just before the frame is handed to the socket.
            long now = System.currentTimeMillis();
            connection.sendTextMessage(json);
            // SyncClocksRequest messages are sent without an info log entry.
            if(!(message instanceof SyncClocksRequest)) {
                AppLog.info(TAG, "#sendMessage nrPreviousAttempts=" + nrPreviousAttempts + " isConnected=" + connection.isConnected() + " message=" + json);
            }
            return now;
        }
        @Override public String toString() {
            return "Recorder";
        }

    }

    /**
     * Builds the sending pipeline once: a MessageSender for the raw socket, a ReliableSender
     * combined with it in a DispatchingSender, and a MessageStore that uses that sender and the
     * application's event router.
     */
    public Connection(BaseApplication localApp) {
        this.context = localApp.getApplicationContext();
        MessageSender messageSender = new MessageSender();
        ReliableSender reliableSender = new ReliableSender(new TaggedLogger("WT.ReliableSender"), true);
        sender = new DispatchingSender(reliableSender, messageSender);
        messageStore =  new MessageStore(
                        sender, localApp.getEventRouter());
    }
    public final DispatchingSender sender;
    public final MessageStore messageStore;

    /**
     * track the connection events.
     */
    private final class EventsSubscriber
    {
        public void onEventAsync(DisconnectEvent event) {
            // Only a disconnect of the socket currently held clears the field, so a late
            // disconnect from an older socket leaves a newer one in place.
            boolean currentConnection = event.connection.equals(connection);
            AppLog.debug(TAG, "#onEvent " + event+ " wasCurrentConnection="+currentConnection + " currentConnection=" + connection);
            if(currentConnection) {
                connection = null;
            }
        }
        /**
         * On the posting thread, so priority 10 sets the socket before WebSocketManager (5) sends
         * the ClientConfigRequest on it.
         */
        public void onEvent(SocketOpenedEvent event) {
            AppLog.debug(TAG, "#onEvent " + event);
            connection = event.connection;
        }
    }

    /**
     * Returns without setting connection; isConnected stays false until a SocketOpenedEvent arrives.
     */
    public synchronized void connect(String uri) throws WebSocketException {
        AppLog.debug(TAG, "#connect WebSocket");
        // Options: 4000 ms connect timeout, reconnect interval 0 and TCP no-delay. Each call
        // creates a new WebSocketConnection with its own ConnectionHandler bound to the shared
        // sender.
        final WebSocketOptions webSocketOptions = new WebSocketOptions();
        webSocketOptions.setSocketConnectTimeout(4000);
        webSocketOptions.setReconnectInterval(0);
        webSocketOptions.setTcpNoDelay(true);
        ArrayList headers = new ArrayList();
        WebSocketConnection connection = new WebSocketConnection();
        ConnectionHandler handler = new ConnectionHandler(connection, sender);
        connection.connect(
                uri,
                null, handler, webSocketOptions,
                headers);
        AppLog.debug(TAG, "#connect - finished");
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isConnected();
    }


    /**
     * Every registration is guarded by isRegistered, and the resender start by its running flag,
     * so calling start twice neither registers a subscriber twice nor starts a second resender
     * thread.
     */
    public void start() {
        if(!EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().register(eventSubscriber, 10);
        }
        // start the resender thread once
        ReliableSender reliableSender = sender.reliableSender;
        ReliableSender.Resender resender = reliableSender.resender;
        // The running flag is checked and set under the same monitor that stop uses, so a
        // concurrent stop cannot slip in between the check and the thread launch.
        synchronized (resender) {
            if (!resender.running) {
                resender.running = true;
                new Thread(resender).start();
            }
        }
        reliableSender.logger.log(LogMessageBuilder.newBuilder("#start resender=").append(reliableSender.resender).append(" queuedMessages=").append(reliableSender.queuedMessages).toString());
        if (!EventBus.getDefault().isRegistered(reliableSender.eventSubscriber)) {
            EventBus.getDefault().register(reliableSender.eventSubscriber);
        }
        // The store's subscriber is registered while holding the store's monitor, the same lock
        // stop holds while releasing the store.
        synchronized (messageStore) {
            AppLog.debug(MessageStore.TAG, "#onCreate");
            if (!EventBus.getDefault().isRegistered(messageStore.eventSubscriber)) {
                EventBus.getDefault().register(messageStore.eventSubscriber);
            }
        }
    }

    /**
     * Undoes start in reverse: the store, then the reliable sender, then this subscriber.
     */
    public void stop() {
        synchronized (messageStore) {
            AppLog.debug(MessageStore.TAG, "#onDestroy");
            messageStore.release();
            EventBus.getDefault().unregister(messageStore.eventSubscriber);
        }
        ReliableSender reliableSender = sender.reliableSender;
        EventBus.getDefault().unregister(reliableSender.eventSubscriber);
        reliableSender.logger.log(LogMessageBuilder.newBuilder("#stop resender=").append(reliableSender.resender).append(" queuedMessages=").append(reliableSender.queuedMessages).toString());
        // signal the resender thread to finish
        ReliableSender.Resender resender = reliableSender.resender;
        synchronized (resender) {
            resender.running = false;
            // notifyAll wakes any thread waiting on the resender's monitor, so it can see
            // running=false.
            resender.notifyAll();
        }
        // This subscriber is unregistered last, so connection events keep updating the field until
        // everything else is torn down.
        EventBus.getDefault().unregister(eventSubscriber);
    }
}
