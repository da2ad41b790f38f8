/*
 * Bundles a race id with its RaceDetail, an athlete name, an image id, a time-keeper SessionState
 * and a deprecated untyped entry list. Jackson fills the final fields through the annotated
 * constructor. createDuplicate hands each value by reference to a new instance with a new message
 * id, so both share the same detail and list objects.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceDetail;
import au.com.pribetia.obfuscated.SessionState;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class RaceMarshalled extends Message {

    public final Integer raceId;
    public final RaceDetail raceDetail;
    public final String athleteName;
    @Deprecated
    public final List<Object> raceEntries;  //NB: deprecated
    public final Integer imageId;
    public final SessionState timeKeeperStatus;

    /**
     * The RaceDetail argument is read from the JSON key raceDetails, plural, while the field is
     * named raceDetail.
     */
    public RaceMarshalled(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("raceDetails") RaceDetail raceDetail,
        @JsonProperty("athleteName") String athleteName,
        @JsonProperty("raceEntries") List<Object> raceEntries,
        @JsonProperty("imageId") Integer imageId,
        @JsonProperty("timeKeeperStatus") SessionState timeKeeperStatus) {
        super(messageId, false);
        this.raceId = raceId;
        this.raceDetail = raceDetail;
        this.athleteName = athleteName;
        this.raceEntries = raceEntries;
        this.imageId = imageId;
        this.timeKeeperStatus = timeKeeperStatus;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new RaceMarshalled(newMessageId, raceId, raceDetail, athleteName, raceEntries, imageId, timeKeeperStatus);
    }

    @Override
    public String toString() {
        // athleteName and receiptTime are added only when not null. Null ids, a null detail or a
        // null list print as the word null. For example, a null athleteName takes the text
        // straight from raceDetail to raceEntries.
        return "RaceMarshalled{" + "messageId=" + messageId
                + " ackRequired=" + ackRequired + (receiptTime != null ? (" receiptTime=" + receiptTime) : "") + " raceId=" + raceId + " imageId=" + imageId
                + " raceDetail=" + raceDetail + (athleteName != null ? (" athleteName=" + athleteName) : "") + " raceEntries=" + raceEntries
                + " tkStatus=" + timeKeeperStatus
                + '}';
    }
}
