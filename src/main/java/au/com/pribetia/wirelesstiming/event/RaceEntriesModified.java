/*
 * Reports a race's RaceState together with its raceId, plus an untyped entry list marked
 * deprecated. Values are taken from JSON by name into final fields, and createDuplicate copies
 * them to a new instance with a new message id. The class is not final.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.RaceState;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RaceEntriesModified extends Message {
    public final Integer raceId;
    public final RaceState raceState;
    @Deprecated
    public final List<Object> raceEntries;      //NB: deprecated

    public RaceEntriesModified(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("raceId") Integer raceId,
        @JsonProperty("raceState") RaceState raceState,
        @JsonProperty("raceEntries") List<Object> raceEntries) {
        super(messageId, false);
        this.raceId = raceId;
        this.raceState = raceState;
        this.raceEntries = raceEntries;
    }
    
    @Override
    public Message createDuplicate(long newMessageId) {
        // The same list object goes to the duplicate, so any change to that list is seen through
        // both messages.
        return new RaceEntriesModified(newMessageId, raceId, raceState, raceEntries);
    }

    @Override
    public String toString() {
        return "RaceEntriesModified{" + "raceId=" + raceId
            + " raceState=" + raceState
            + " raceEntries=" + raceEntries
            + '}';
    }
}
