/*
 * Snapshot of a selected meet in one message: the local and foreign meet ids, the current race
 * with its RaceDetail and RaceState, a server start time, elapsed milliseconds, an athlete name
 * and a time-keeper SessionState. All values arrive through the Jackson-annotated constructor and
 * sit in final fields. createDuplicate passes each of them by reference to a new instance with a
 * new message id. toString lists them all, adding the receipt time only when one is set.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceDetail;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.obfuscated.SessionState;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class MeetSelected extends Message {

    public final Integer meetId;
    public final String foreignMeetId;
    public final Integer currentRaceId;
    public final RaceDetail raceDetail;
    public final RaceState currentRaceState;
    public final Long serverStartTime;
    /**
     * An Integer count of milliseconds tops out at 2,147,483,647, about 24.8 days. Being boxed, it
     * may also be null.
     */
    public final Integer elapsedMillis;
    public final String athleteName;
    public final SessionState timeKeeperStatus;

    /**
     * The time-keeper status is read from the JSON key timerKeeperStatus, which does not match the
     * field name timeKeeperStatus. A sender must use that key for the value to bind.
     */
    public MeetSelected(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("meetId") Integer meetId,
        @JsonProperty("foreignMeetId") String foreignMeetId,
        @JsonProperty("currentRaceId") Integer currentRaceId,
        @JsonProperty("raceDetail") RaceDetail raceDetail,
        @JsonProperty("currentRaceState") RaceState currentRaceState,
        @JsonProperty("serverStartTime") Long serverStartTime,
        @JsonProperty("elapsedMillis") Integer elapsedMillis,
        @JsonProperty("athleteName") String athleteName,
        @JsonProperty("timerKeeperStatus") SessionState timeKeeperStatus) {
        super(messageId, false);
        this.meetId = meetId;
        this.foreignMeetId = foreignMeetId;
        this.currentRaceId = currentRaceId;
        this.raceDetail = raceDetail;
        this.currentRaceState = currentRaceState;
        this.serverStartTime = serverStartTime;
        this.elapsedMillis = elapsedMillis;
        this.athleteName = athleteName;
        this.timeKeeperStatus = timeKeeperStatus;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        // References are passed as they are, so the duplicate shares the same RaceDetail,
        // RaceState and SessionState objects.
        return new MeetSelected(newMessageId, meetId, foreignMeetId, currentRaceId, raceDetail, currentRaceState, serverStartTime, elapsedMillis,
            athleteName, timeKeeperStatus);
    }

    @Override
    public String toString() {
        // Log labels differ from some field names: raceDetail prints as raceDetails and
        // timeKeeperStatus as tkStatus. athleteName comes last.
        return "MeetSelected{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " meetId=" + meetId + " foreignMeetId=" + foreignMeetId
                + " currentRaceId=" + currentRaceId + " raceDetails=" + raceDetail + " currentRaceState=" + currentRaceState + " serverStartTime=" + serverStartTime
                + " elapsedMillis=" + elapsedMillis + " tkStatus=" + timeKeeperStatus + " athleteName=" + athleteName + '}';
    }
}
