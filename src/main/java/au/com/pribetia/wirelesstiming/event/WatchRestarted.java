/*
 * Event naming a race id and a TimeKeeper, built by Jackson from named JSON properties, with
 * acknowledgement passed as false. createDuplicate repeats both values under a new id, and
 * toString prints them after the common id, ack flag and optional receipt time.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class WatchRestarted extends Message {
    /**
     * Boxed, so it may be null, and toString then prints null.
     */
    public final Integer raceId;
    public final TimeKeeper timeKeeper;

    public WatchRestarted(@JsonProperty("messageId") long messageId, @JsonProperty("raceId") Integer raceId,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper) {
        super(messageId, false);
        this.raceId = raceId;
        this.timeKeeper = timeKeeper;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new WatchRestarted(newMessageId, raceId, timeKeeper);
    }

    @Override
    public String toString() {
        return new StringBuilder("WatchRestarted{messageId=").append(messageId).append(" ackRequired=")
                                    .append(ackRequired).append( receiptTime != null ? new StringBuilder(" receiptTime=").append(receiptTime).toString() : "" )
                                    .append(" raceId=").append(raceId).append(" timeKeeper=").append(timeKeeper).append('}')
                                    .toString();
    }

}
