package au.com.pribetia.obfuscated;

/**
 * Posted when a send attempt of a message was not acknowledged in time; nrAttemptsLeft counts the
 * attempts still to come, so 1 means the last one.
 */
public final class MessageFailedEvent {

    public final Message message;
    /**
     * Attempts remaining when this one failed; giving up is reported separately by
     * MaxAttemptsEvent.
     */
    public final int nrAttemptsLeft;

    public MessageFailedEvent(Message message, int nrAttemptsLeft) {
        this.message = message;
        this.nrAttemptsLeft = nrAttemptsLeft;
    }

    @Override
    public String toString() {
        return "MessageFailedEvent{message=" + message + " nrAttemptsLeft=" + nrAttemptsLeft + '}';
    }
}
