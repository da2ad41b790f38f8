/*
 * Holds the reply to a configuration request: the meet, the current race with its details and
 * state, timing values, version numbers, an athlete name, the time-keeper session state and an NTP
 * port. Jackson fills it through the annotated constructor. Every field except the message id is a
 * reference type, so any of them is null when the JSON leaves it out, and toString skips most null
 * fields.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceDetail;
import au.com.pribetia.obfuscated.RaceState;
import au.com.pribetia.obfuscated.SessionState;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response to a [ClientConfigRequest].
 */
public final class ClientConfigResponse extends Message {
    public final Integer meetId;
    public final Integer currentRaceId;
    /**
     * The constructor reads this from the JSON property currentRaceDetails, plural, not from the
     * field's own name.
     */
    public final RaceDetail currentRaceDetail;
    public final RaceState currentRaceState;
    public final Long serverStartTime;
    public final Integer elapsedMillis;
    public final Integer recorderVersionCode;
    public final String athleteName;
    /**
     * Read from the JSON property timekeeperStatus, with a lowercase k, and printed by toString
     * under the shorter label tkStatus.
     */
    public final SessionState timeKeeperStatus;
    public final Integer ntpPort;
    public final Integer trinityVersion;
    public final Integer availableClientVersion;

    public ClientConfigResponse(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("meetId") Integer meetId,
            @JsonProperty("currentRaceId") Integer currentRaceId,
            @JsonProperty("currentRaceDetails") RaceDetail currentRaceDetail,
            @JsonProperty("currentRaceState") RaceState currentRaceState,
            @JsonProperty("serverStartTime") Long serverStartTime,
            @JsonProperty("elapsedMillis") Integer elapsedMillis,
            @JsonProperty("recorderVersionCode") Integer recorderVersionCode,
            @JsonProperty("athleteName") String athleteName,
            @JsonProperty("timekeeperStatus") SessionState timeKeeperStatus,
            @JsonProperty("ntpPort") Integer ntpPort,
            @JsonProperty("trinityVersion") Integer trinityVersion,
            @JsonProperty("availableClientVersion") Integer availableClientVersion) {
        super(messageId, false);
        this.meetId = meetId;
        this.currentRaceId = currentRaceId;
        this.currentRaceDetail = currentRaceDetail;
        this.currentRaceState = currentRaceState;
        this.serverStartTime = serverStartTime;
        this.elapsedMillis = elapsedMillis;
        this.recorderVersionCode = recorderVersionCode;
        this.athleteName = athleteName;
        this.timeKeeperStatus = timeKeeperStatus;
        this.ntpPort = ntpPort;
        this.trinityVersion = trinityVersion;
        this.availableClientVersion = availableClientVersion;

    }

    @Override
    public Message createDuplicate(long messageId) {
        // Passes all twelve payload fields in constructor order; a new field has to be added both
        // to the constructor and here, or duplicates will lack it.
        return new ClientConfigResponse(messageId, meetId, currentRaceId, currentRaceDetail, currentRaceState, serverStartTime, elapsedMillis, recorderVersionCode, athleteName, timeKeeperStatus,ntpPort,trinityVersion,availableClientVersion);
    }

    @Override
    public String toString() {
        // Builds a compact log line in which each optional field appears only when it is non-null,
        // in an order that differs from the declaration order. For example, with messageId 12, no
        // receiptTime and only meetId 7 set, the text reads messageId=12, then ackRequired, then
        // meetId=7 and availableClientVersion=null inside braces.
        final StringBuilder sb = new StringBuilder("ClientConfigResponse");
        sb.append("{messageId=").append(messageId);
        sb.append(" ackRequired=").append(ackRequired);
        if (receiptTime != null) {
            sb.append(" receiptTime=").append(receiptTime);
        }
        if (meetId != null) {
            sb.append(" meetId=").append(meetId);
        }
        if (currentRaceId != null) {
            sb.append(" currentRaceId=").append(currentRaceId);
        }
        if (currentRaceDetail != null) {
            sb.append(" currentRaceDetail=").append(currentRaceDetail);
        }
        if (currentRaceState != null) {
            sb.append(" currentRaceState=").append(currentRaceState);
        }
        if (serverStartTime != null) {
            sb.append(" serverStartTime=").append(serverStartTime);
        }
        if (elapsedMillis != null) {
            sb.append(" elapsedMillis=").append(elapsedMillis);
        }
        if (athleteName != null) {
            sb.append(" athleteName=").append(athleteName);
        }
        // availableClientVersion is the one payload field appended without a null check, so it
        // prints as null when absent.
        sb.append(" availableClientVersion=").append(availableClientVersion);
        if (timeKeeperStatus != null) {
            sb.append(" tkStatus=").append(timeKeeperStatus);
        }
        if (ntpPort != null) {
            sb.append(" ntpPort=").append(ntpPort);
        }
        if (trinityVersion != null) {
            sb.append(" trinityVersion=").append(trinityVersion);
        }
        if (recorderVersionCode != null) {
            sb.append(" recorderVersionCode=").append(recorderVersionCode);
        }
        sb.append("}");
        return sb.toString();
    }
}
