package au.com.pribetia.obfuscated;

/**
 * Posted when a message was given up after its last unacknowledged attempt.
 */
public final class MaxAttemptsEvent {

    /**
     * The message as last sent; no further attempt follows this event.
     */
    public final Message message;

    public MaxAttemptsEvent(Message message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MaxAttemptsEvent{message=" + message + '}';
    }
}
