package au.com.pribetia.obfuscated;

/**
 * Posted when a message could not be sent to the Recorder at all (for example when not
 * connected); error says why. WTServiceImpl locates the Recorder again on it.
 */
public final class RecorderEvent {

    public final Message message;
    /**
     * The cause, such as NotConnectedException; the message itself was never written.
     */
    public final Throwable error;

    public RecorderEvent(Message message, Throwable error) {
        this.message = message;
        this.error = error;
    }

    @Override
    public String toString() {
        return "RecorderEvent{message=" + message + " error=" + error + '}';
    }
}
