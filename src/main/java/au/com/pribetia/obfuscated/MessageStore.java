package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.AcknowledgementMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers each Recorder message that asks for an acknowledgement, and keeps the ids answered so a
 * repeat (the Recorder did not get the answer) is logged as such. release() forgets them.
 */
public final class MessageStore {
    public static final String TAG = LogTags.forClass(MessageStore.class, LogMessageBuilder.newBuilder("WT."));

    public final DispatchingSender sender;
    /**
     * Grows with each distinct acknowledged id until release() clears it.
     */
    public final Set<Long> acknowledgedIds = new HashSet<>();
    public final Object eventSubscriber = new EventsSubscriber();

    public MessageStore(DispatchingSender sender, EventRouter router) {
        this.sender = sender;
    }

    public synchronized void release() {
        acknowledgedIds.clear();
    }

    public final class EventsSubscriber {
        public void onEventAsync(Message message) {
            if (!message.ackRequired) {
                return;
            }
            final boolean repeated;
            // Lock on the store, since onEventAsync runs on background threads and release() takes
            // the same lock.
            synchronized (MessageStore.this) {
                // add returns false for an id already present, marking a repeat.
                repeated = !acknowledgedIds.add(message.messageId);
            }
            AppLog.debug(TAG, "#acknowledge repeated=" + repeated + " message=" + message);
            // A repeat is still answered, since it means the earlier answer did not arrive.
            sender.send(new AcknowledgementMessage(EventFactory.nextId(), message.messageId));
        }
    }
}
