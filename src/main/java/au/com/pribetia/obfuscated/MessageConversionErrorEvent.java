package au.com.pribetia.obfuscated;

/**
 * Posted when a frame from the Recorder cannot be read as a Message; message is the frame text.
 */
public final class MessageConversionErrorEvent {
    /**
     * The raw frame text, not a Message.
     */
    public final String message;
    /**
     * The exception thrown while reading the frame.
     */
    public final Throwable cause;

    public MessageConversionErrorEvent(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "MessageConversionErrorEvent{message=" + message + ", cause=" + cause + '}';
    }
}
