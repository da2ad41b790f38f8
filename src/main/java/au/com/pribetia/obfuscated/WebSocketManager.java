package au.com.pribetia.obfuscated;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

/**
 * Opens the WebSocket to the Recorder at ws://host:port/websocket when the Recorder is located,
 * and registers this client with a ClientConfigRequest once the socket is open.
 */
public final class WebSocketManager {
    public static final String TAG = LogTags.forClass(WebSocketManager.class, LogMessageBuilder.newBuilder("WT."));
    public static final String PATH = "/websocket";

    public final Connection connection;
    public final ConnectivityManager connectivityManager;
    public final ClientType clientType;
    public final Integer versionCode;
    public final Object eventSubscriber = new EventsSubscriber();
    /** True from the start of a connection attempt until the socket opens or closes. */
    public boolean connecting;

    public WebSocketManager(BaseApplication app, ClientType clientType) {
        this.connection = app.getConnection();
        this.clientType = clientType;
        this.connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null when the package manager cannot find this package, and Client is then given a
        // null version code.
        Integer code;
        try {
            code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            code = null;
        }
        this.versionCode = code;
    }

    /** True from the start of a connection attempt until the socket closes. */
    public synchronized boolean isConnecting() {
        return connecting || connection.isConnected();
    }

    /**
     * Closes the current socket; its close posts DisconnectEvent.
     */
    public void disconnect() {
        synchronized (this) {
            // Cleared first, so a connect that follows is not ignored as still connecting.
            connecting = false;
        }
        // Read once into a local, so the null check and the disconnect call see the same socket.
        final WebSocketConnection connection = this.connection.connection;
        AppLog.debug(TAG, "#disconnect " + connection);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void connect(String location) {
        synchronized (this) {
            // The check and the set happen under one lock, so two LocatedEvents arriving together
            // start only one attempt. The connect call itself runs outside the lock.
            if (connecting || connection.isConnected()) {
                AppLog.debug(TAG, "#connect ignored, connecting=" + connecting + " location=" + location);
                return;
            }
            connecting = true;
        }
        // Posted before the attempt, so Connecting is shown before any failure event.
        EventBus.getDefault().post(new ConnectingEvent());
        try {
            connection.connect("ws://" + location + PATH);
        } catch (WebSocketException e) {
            AppLog.warn(TAG, "#connect failed location=" + location, e);
            synchronized (this) {
                // Reset before the failure is posted, so a connect it triggers is not ignored.
                connecting = false;
            }
            // Split at the last colon: "recorder pc:8080" gives host "recorder pc" and port
            // "8080". A location without a colon is posted whole, with an empty port.
            final int colon = location.lastIndexOf(':');
            EventBus.getDefault().post(colon < 0 ? new ConnectionFailedEvent(location, "")
                    : new ConnectionFailedEvent(location.substring(0, colon), location.substring(colon + 1)));
        }
    }

    public final class EventsSubscriber {
        /**
         * onEventAsync runs on an EventBus background thread, so connecting never runs on the
         * posting thread.
         */
        public void onEventAsync(LocatedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            connect(event.location);
        }

        /**
         * Runs on the posting thread after Connection (priority 10) has taken the socket, so the
         * request goes out on it.
         */
        public void onEvent(SocketOpenedEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            synchronized (WebSocketManager.this) {
                // Cleared on open, so from here isConnecting rests on connection.isConnected()
                // alone.
                connecting = false;
            }
            final Client client = new Client(connection.getClientId(), clientType, ClientSubType.Android, versionCode, ProtocolVersions.CURRENT_VERSION);
            connection.sender.send(new ClientConfigRequest(EventFactory.nextId(), client, null));
        }

        public void onEvent(DisconnectEvent event) {
            AppLog.debug(TAG, "#onEvent : " + event);
            synchronized (WebSocketManager.this) {
                // Cleared on every close, including an attempt that never opened, so a later
                // connect is not ignored.
                connecting = false;
            }
        }
    }
}
