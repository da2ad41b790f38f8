package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.RaceStarted;
import au.com.pribetia.wirelesstiming.event.RaceStartedBeforeReady;
import au.com.pribetia.wirelesstiming.event.SyncClocksRequest;
import au.com.pribetia.wirelesstiming.event.WTPing;
import au.com.pribetia.wirelesstiming.event.WatchStopped;

import de.greenrobot.event.EventBus;

/**
 * The one entry for outgoing messages: a message the Recorder answers goes through the reliable
 * sender, any other is written once to the target. ackRequired is always false on the client's
 * messages, so the choice goes by type.
 */
public final class DispatchingSender {
    public static final String TAG = LogTags.forClass(DispatchingSender.class, LogMessageBuilder.newBuilder("WT."));

    public final ReliableSender reliableSender;
    public final MessageRecipient target;

    public DispatchingSender(ReliableSender reliableSender, MessageRecipient target) {
        this.reliableSender = reliableSender;
        this.target = target;
    }

    /**
     * Messages the Recorder answers: race starts and watch stops (AcknowledgementMessage), clock
     * sync requests (SyncClocksResponse) and pings that want a WTPong.
     */
    public static boolean awaitsAnswer(Message message) {
        // ackRequired comes first, so any flagged message takes the reliable path; a WTPing
        // without pongRequired is sent once, like any other.
        return message.ackRequired
                || message instanceof RaceStarted
                || message instanceof RaceStartedBeforeReady
                || message instanceof WatchStopped
                || message instanceof SyncClocksRequest
                || (message instanceof WTPing && ((WTPing) message).pongRequired);
    }

    public void send(Message message) {
        if (awaitsAnswer(message)) {
            reliableSender.send(message, target);
            return;
        }
        try {
            // Written a single time, with no retry.
            target.send(message, 0);
        } catch (NotConnectedException e) {
            AppLog.warn(TAG, "#send not connected - dropped message=" + message);
            // A dropped message is not retried; it is only reported as a RecorderEvent.
            EventBus.getDefault().post(new RecorderEvent(message, e));
        }
    }
}
