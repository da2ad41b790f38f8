/*
 * Immutable record of one message to send: its id, the message, the recipient, a target label, the
 * attempt count so far and the next timeout as epoch milliseconds.
 */
package au.com.pribetia.obfuscated;

final public class SendCommand {

    public final long messageId;
    public final Message message;
    public final long nextTimeout;
    public final int nrSendAttempts;
    public final String messageTarget;
    public final MessageRecipient recipient;

    public SendCommand(Message message, MessageRecipient recipient) {
        // A new command takes its id from the message, is due at once (timeout set to now), has
        // zero attempts and targets "Recorder".
        this(message.messageId, message, System.currentTimeMillis(), 0, recipient, "Recorder");
    }

    public SendCommand(long messageId, Message message, long nextTimeout, int nrSendAttempts, MessageRecipient recipient, String messageTarget) {
        this.messageId = messageId;
        this.message = message;
        this.nextTimeout = nextTimeout;
        this.nrSendAttempts = nrSendAttempts;
        this.recipient = recipient;
        this.messageTarget = messageTarget;
    }

    @Override
    public String toString() {
        // The recipient is left out of this text.
        StringBuilder sb = new StringBuilder();
        sb.append("SendCommand{");
        sb.append("messageId=").append(messageId);
        sb.append(", message=").append(message);
        sb.append(", nextTimeout=").append(nextTimeout);
        sb.append(", nrSendAttempts=").append(nrSendAttempts);
        sb.append(", messageTarget=").append(messageTarget);
        sb.append('}');
        return sb.toString();
    }
}
