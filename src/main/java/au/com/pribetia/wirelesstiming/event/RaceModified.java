/*
 * Carries an updated race: its id, RaceDetail, RaceState, time-keeper SessionState and athlete
 * name. Each value comes from the JSON key of the same name through the annotated constructor and
 * is kept in a final field. createDuplicate rebuilds the message under a new id with the same
 * references. toString prints every field, with the receipt time only when set.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceDetail;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.obfuscated.SessionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class RaceModified extends Message {

    public final Integer raceId;
    public final RaceDetail raceDetail;
    public final RaceState raceState;
    public final SessionState timeKeeperStatus;
    public final String athleteName;

    public RaceModified(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("raceDetail") RaceDetail raceDetail,
        @JsonProperty("raceState") RaceState raceState,
        @JsonProperty("timeKeeperStatus") SessionState timeKeeperStatus,
        @JsonProperty("athleteName") String athleteName) {
        // Like every class in this package, it passes false as the second argument to Message.
        super(messageId, false);
        this.raceId = raceId;
        this.raceDetail = raceDetail;
        this.raceState = raceState;
        this.timeKeeperStatus = timeKeeperStatus;
        this.athleteName = athleteName;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        // No deep copy is made: the duplicate points at the same RaceDetail, RaceState and
        // SessionState objects as the original.
        return new RaceModified(newMessageId, raceId, raceDetail, raceState, timeKeeperStatus, athleteName);
    }

    @Override
    public String toString() {
        // raceDetail is labelled currentRaceDetail in the log text, which matters when searching
        // logs by field name.
        return "RaceModified{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " raceId=" + raceId
                + " currentRaceDetail=" + raceDetail
                + " raceState=" + raceState
                + " timeKeeperStatus=" + timeKeeperStatus
                + " athleteName=" + athleteName
                + '}';
    }
}
