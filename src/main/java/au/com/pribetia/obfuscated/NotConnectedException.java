package au.com.pribetia.obfuscated;

/**
 * Thrown when a message is sent while there is no open connection to the Recorder.
 */
public final class NotConnectedException extends Exception {
    public NotConnectedException() {
        // Thrown by MessageRecipient.send; the message is not written.
        super("Not connected to the Recorder");
    }
}
