package au.com.pribetia.obfuscated;

import de.greenrobot.event.EventBus;
import de.tavendo.autobahn.WebSocketConnection;

/**
 * Drops the Recorder connection when its pong is overdue: the socket may still look open, and the service
 * locates and connects again (on the same PongOverdueEvent) only once the connection counts as closed. The
 * subscriber runs on the posting thread at priority 5, so the drop is done before that asynchronous handler is
 * queued.
 */
public final class RecorderMonitor {
    public static final String TAG = LogTags.forClass(RecorderMonitor.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication app;
    public final Object eventSubscriber = new Subscriber();

    public RecorderMonitor(final BaseApplication app) {
        this.app = app;
    }

    public void start() {
        if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
            // EventBus rejects a second registration of the same subscriber, so the check lets
            // start() be called again without failing.
            EventBus.getDefault().register(eventSubscriber, 5);
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(eventSubscriber);
    }

    public final class Subscriber {
        public void onEvent(final PongOverdueEvent e) {
            final Connection connection = app.getConnection();
            final WebSocketConnection socket;
            // Taking and clearing the socket under the connection's lock means only one caller
            // gets it and disconnects it; a second overdue pong finds null.
            synchronized (connection) {
                socket = connection.connection;
                connection.connection = null;
            }
            AppLog.warn(TAG, "#onEvent " + e + " - dropping connection " + socket);
            if (socket != null) {
                // The disconnect runs after the lock is released, so other users of the connection
                // are not held up by the socket call.
                socket.disconnect();
            }
        }
    }
}
