/*
 * Names one finalised race by raceId in a message with a single final field. Jackson builds it
 * through the annotated constructor, and createDuplicate re-issues it under a new id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceFinalised extends Message {

    public final Integer raceId;

    public RaceFinalised(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId) {
        super(messageId, false);
        this.raceId = raceId;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceFinalised(newMessageId, raceId);
    }

    @Override
    public String toString() {
        // The receipt time is printed only when it is not null.
        return "RaceFinalised{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " raceId=" + raceId + '}';
    }
}
