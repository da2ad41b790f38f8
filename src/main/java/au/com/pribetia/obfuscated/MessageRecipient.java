package au.com.pribetia.obfuscated;

/**
 * Something a message can be sent to, such as the Recorder connection.
 */
public interface MessageRecipient {
    /**
     * Sends the message; returns the local time in ms just before it was written.
     */
    Long send(Message message, int nrPreviousAttempts) throws NotConnectedException;
}
