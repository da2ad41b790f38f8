/*
 * Pairs a race id and a race entry id with two MarshalState values, one for the lane and one for
 * the race. The constructor takes each value from JSON by name and keeps it in a final field.
 * createDuplicate rebuilds the message with the same values under a new id. Unlike most classes
 * beside it, this one is not final and can be subclassed.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.MarshalState;
import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LaneMarshalled extends Message {

    public final Integer raceId;
    public final Integer raceEntryId;
    public final MarshalState laneMarshallState;
    /**
     * The lane and the race state both take the MarshalState names.
     */
    public final MarshalState raceMarshallState;

    public LaneMarshalled(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("raceEntryId") Integer raceEntryId,
        @JsonProperty("laneMarshallState") MarshalState laneMarshallState,
        @JsonProperty("raceMarshallState") MarshalState raceMarshallState) {
        super(messageId, false);
        this.raceId = raceId;
        this.raceEntryId = raceEntryId;
        this.laneMarshallState = laneMarshallState;
        this.raceMarshallState = raceMarshallState;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new LaneMarshalled(newMessageId, raceId, raceEntryId, laneMarshallState, raceMarshallState);
    }

    @Override
    public String toString() {
        // Prints only raceId, raceEntryId and laneMarshallState. The message id and
        // raceMarshallState do not appear in the log text.
        return "LaneMarshalled{" + "raceId=" + raceId
                + " raceEntryId=" + raceEntryId + " laneMarshallState=" + laneMarshallState + '}';
    }
}
