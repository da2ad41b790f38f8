/*
 * Reports a SessionState for a TimeKeeper, built by Jackson from named JSON properties, with
 * acknowledgement passed as false. createDuplicate reuses the same timeKeeper and status
 * references under a new id. toString prints both after the id, the ack flag and the receipt time
 * when one is set.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;
import au.com.pribetia.obfuscated.SessionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class TimeKeeperStatusChanged extends Message {
    public final TimeKeeper       timeKeeper;
    public final SessionState timeKeeperStatus;

    public TimeKeeperStatusChanged(@JsonProperty("messageId") long messageId,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper,
            @JsonProperty("timeKeeperStatus") SessionState timeKeeperStatus) {
        super(messageId, false);
        this.timeKeeper = timeKeeper;
        this.timeKeeperStatus = timeKeeperStatus;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new TimeKeeperStatusChanged(newMessageId, timeKeeper, timeKeeperStatus);
    }

    @Override
    public String toString() {
        return new StringBuilder("TimeKeeperStatusChanged{messageId=").append(messageId)
                .append(" ackRequired=").append(ackRequired)
                .append( receiptTime != null ? new StringBuilder(" receiptTime=").append(receiptTime).toString() : "" )
                .append(" timeKeeper=").append(timeKeeper)
                .append(" status=").append(timeKeeperStatus)
                .append('}').toString();
    }

}
