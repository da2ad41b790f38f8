package au.com.pribetia.obfuscated;

/**
 * Asks the sender to stop resending the message with this id.
 */
public final class CancelMessageEvent {

    /**
     * The id the message to stop resending was sent with.
     */
    public final long messageId;

    public CancelMessageEvent(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "CancelMessageEvent{messageId=" + messageId + '}';
    }
}
