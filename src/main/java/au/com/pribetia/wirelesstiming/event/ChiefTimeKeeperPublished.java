/*
 * A message carrying a race id, a time keeper and a list of lane times, mapped from JSON through
 * the annotated constructor.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class ChiefTimeKeeperPublished extends Message {
    public final Integer raceId;
    public final TimeKeeper timeKeeper;
    /**
     * Lane times are untyped objects, and the list is stored as passed, so a duplicate shares the
     * same list with the original.
     */
    public final List<Object> laneTimes;

    public ChiefTimeKeeperPublished(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("raceId") Integer raceId,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper,
            @JsonProperty("laneTimes") List<Object> laneTimes
    ) {
        super(messageId, false);
        this.raceId = raceId;
        this.timeKeeper = timeKeeper;
        this.laneTimes = laneTimes;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The duplicate gets the new id but keeps the same raceId, timeKeeper and laneTimes
        // references.
        return new ChiefTimeKeeperPublished(messageId, raceId, timeKeeper, laneTimes);
    }

    @Override
    public String toString() {
        // receiptTime is printed only when it is set; the other fields are always printed, nulls
        // included.
        return "ChiefTimeKeeperPublished" +
                "{messageId=" + messageId +
                " ackRequired=" + ackRequired +
                ((receiptTime != null) ? " receiptTime=" + receiptTime : "") +
                " raceId=" + raceId +
                " timeKeeper=" + timeKeeper +
                " laneTimes=" + laneTimes +
                '}';
    }
}
