package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base of every message exchanged with the Recorder. Each JSON frame carries its class name under
 * "type", so an incoming frame is read back as its concrete class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class Message implements Serializable {
    /**
     * Acknowledgements and pongs refer back to a message by this id.
     */
    public final long messageId;
    /**
     * When true the receiver answers with an AcknowledgementMessage, as MessageStore does.
     */
    public final boolean ackRequired;
    /**
     * Local time in ms at which the message was received; null for an outgoing message.
     */
    public Long receiptTime;

    public Message(long messageId, boolean ackRequired) {
        this.messageId = messageId;
        this.ackRequired = ackRequired;
    }

    /**
     * A copy with the same content under a new message id.
     */
    public abstract Message createDuplicate(long newMessageId);
}
