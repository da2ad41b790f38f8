/*
 * A message acknowledging another message, which it identifies by that message's id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class AcknowledgementMessage extends Message {
    /**
     * The messageId of the message being acknowledged, kept apart from this message's own id.
     */
    public final long acknowledgedMessageId;

    public AcknowledgementMessage(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("acknowledgedMessageId") long acknowledgedMessageId
    ) {
        // The base constructor receives false as its second argument, as in the other message
        // classes here.
        super(messageId, false);
        this.acknowledgedMessageId = acknowledgedMessageId;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The acknowledged id carries over unchanged; only the duplicate's own id differs.
        return new AcknowledgementMessage(messageId, acknowledgedMessageId);
    }

    @Override
    public String toString() {
        return "AcknowledgementMessage" +
                "{messageId=" + messageId +
                " ackRequired=" + ackRequired +
                ((receiptTime != null) ? " receiptTime=" + receiptTime : "") +
                " acknowledgedMessageId=" + acknowledgedMessageId +
                '}';
    }
}
