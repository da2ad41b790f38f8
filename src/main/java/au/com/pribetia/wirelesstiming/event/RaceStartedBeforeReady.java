/*
 * Holds a single server start time, with no race id, in a message that Jackson builds from JSON.
 * createDuplicate re-issues it under a new message id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceStartedBeforeReady extends Message {
    public final Long serverStartTime;

    public RaceStartedBeforeReady(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("serverStartTime") Long serverStartTime) {
        super(messageId, false);
        this.serverStartTime = serverStartTime;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceStartedBeforeReady(newMessageId, serverStartTime);
    }

    @Override
    public String toString() {
        // The receipt time is shown only when not null. A null serverStartTime prints as the word
        // null.
        return "RaceStartedBeforeReady{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " serverStartTime=" + serverStartTime+'}';
    }
}
