/*
 * Announces a race start with a race id, a server start time and an audio level. Jackson binds
 * these values from JSON by name through the constructor. createDuplicate carries all three,
 * audioLevel included, into a new instance under a new message id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceStarted extends Message {

    public final Integer raceId;
    /**
     * Boxed, so it may be null when the JSON gives no start time.
     */
    public final Long serverStartTime;
    /**
     * transient affects only Java serialization; @JsonProperty keeps it in the JSON, which Jackson
     * would otherwise leave out. The value is also copied into duplicates.
     */
    @JsonProperty
    public final transient Integer audioLevel;

    public RaceStarted(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("serverStartTime") Long serverStartTime,
        @JsonProperty("audioLevel") Integer audioLevel) {
        super(messageId, false);
        this.raceId = raceId;
        this.serverStartTime = serverStartTime;
        this.audioLevel = audioLevel;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceStarted(newMessageId, raceId, serverStartTime, audioLevel);
    }

    @Override
    public String toString() {
        // The label reads race=Id directly followed by the id, so raceId 12 prints as race=Id12.
        return "RaceStarted{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " race=Id" + raceId + " serverStartTime=" + serverStartTime
            + " audioLevel="+audioLevel+'}';
    }
}
