/*
 * Signals a change to one meet, identified only by meetId. The message has a single final field,
 * which Jackson fills from the named constructor parameter.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class MeetModified extends Message {

    public final Integer meetId;

    public MeetModified(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("meetId") Integer meetId) {
        super(messageId, false);
        this.meetId = meetId;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new MeetModified(newMessageId, meetId);
    }

    @Override
    public String toString() {
        // receiptTime, inherited from Message, is added only when not null. With no receipt time,
        // the text runs straight from ackRequired to meetId.
        return "MeetModified{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " meetId=" + meetId + '}';
    }
}
