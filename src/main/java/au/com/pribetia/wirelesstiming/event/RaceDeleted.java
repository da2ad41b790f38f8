/*
 * Names one deleted race by raceId in a message with a single final field. Jackson builds it
 * through the annotated constructor, and createDuplicate re-issues it under a new message id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceDeleted extends Message {

    public final Integer raceId;

    public RaceDeleted(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId) {
        super(messageId, false);
        this.raceId = raceId;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceDeleted(newMessageId, raceId);
    }

    @Override
    public String toString() {
        // The receipt time appears only when it is set.
        return "RaceDeleted{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " raceId=" + raceId + '}';
    }
}
