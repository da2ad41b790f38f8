/*
 * Event carrying a race id, a TimeKeeper, elapsed milliseconds and an audio level. It is built by
 * Jackson from named JSON properties, with acknowledgement passed as false, and createDuplicate
 * copies all four values under a new id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class WatchStopped extends Message {
    public final Integer raceId;
    public final TimeKeeper timeKeeper;
    /**
     * A primitive int holds at most 2147483647 ms, about 24.8 days.
     */
    public final int elapsedMillis;
    /**
     * Marked transient, so Java's built-in serialization skips it, though toString and
     * createDuplicate still carry it.
     */
    public transient final Integer audioLevel;

    public WatchStopped(@JsonProperty("messageId") long messageId, @JsonProperty("raceId") Integer raceId,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper,
            @JsonProperty("elapsedMillis") int elapsedMillis,
            @JsonProperty("audioLevel") Integer audioLevel) {
        super(messageId, false);
        this.raceId = raceId;
        this.timeKeeper = timeKeeper;
        this.elapsedMillis = elapsedMillis;
        this.audioLevel = audioLevel;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new WatchStopped(newMessageId, raceId, timeKeeper, elapsedMillis, audioLevel);
    }

    @Override
    public String toString() {
        return new StringBuilder("WatchStopped{messageId=").append(messageId).append(" ackRequired=")
                .append(ackRequired).append(receiptTime != null ? new StringBuilder(" receiptTime=").append(receiptTime).toString() : "") 
                .append(" raceId=").append(raceId).append(" timeKeeper=").append(timeKeeper)
                .append(" elapsedMillis=").append(elapsedMillis).append(" audioLevel=").append(audioLevel).append('}')
                .toString();
    }

}
