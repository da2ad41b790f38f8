/*
 * Announces a race start by race id, with the server start given as two Long fields,
 * serverStartSeconds and serverStartMicros. Jackson binds each by name through the constructor.
 * createDuplicate keeps both values under a new message id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceStarted2 extends Message {

    public final Integer raceId;
    /**
     * Each part is boxed and can be null independently of the other; the constructor does not
     * check that both are set.
     */
    public final Long serverStartSeconds;
    public final Long serverStartMicros;

    public RaceStarted2(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("serverStartSeconds") Long serverStartSeconds,
        @JsonProperty("serverStartMicros") Long serverStartMicros) {
        super(messageId, false);
        this.raceId = raceId;
        this.serverStartSeconds = serverStartSeconds;
        this.serverStartMicros = serverStartMicros;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceStarted2(newMessageId, raceId, serverStartSeconds, serverStartMicros);
    }

    @Override
    public String toString() {
        // As in RaceStarted, raceId 12 prints as race=Id12.
        return "RaceStarted2{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " race=Id" + raceId + " serverStartSeconds=" + serverStartSeconds
                + " serverStartMicros=" + serverStartMicros+'}';
    }
}
