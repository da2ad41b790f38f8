package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WTPong;

/**
 * Keeps the Recorder's side of the heartbeat alive: while active, each WTPing received from the Recorder that
 * asks for a pong is answered with a WTPong echoing the ping's id and start time.
 */
public final class KeepAliveHelper {
    public static final String TAG = LogTags.forClass(KeepAliveHelper.class, LogMessageBuilder.newBuilder("WT."));

    public final BaseApplication app;
    /**
     * Volatile because onEventAsync reads it on an event-bus background thread while other threads
     * set it.
     */
    public volatile boolean active;
    /**
     * Only this object's onEventAsync answers pings; the helper itself has no handler.
     */
    public final Object eventSubscriber = new Subscriber();

    public KeepAliveHelper(final BaseApplication app) {
        this.app = app;
    }

    public final class Subscriber {
        public void onEventAsync(final WTPing ping) {
            // receiptTime is set on messages read from the socket only
            if (active && ping.pongRequired && ping.receiptTime != null) {
                // The pong echoes the ping's id and local start time so the Recorder can match it
                // to its ping.
                app.getConnection().sender.send(
                        new WTPong(EventFactory.nextId(), ping.messageId, ping.localStartTime, System.currentTimeMillis()));
            }
        }
    }
}
