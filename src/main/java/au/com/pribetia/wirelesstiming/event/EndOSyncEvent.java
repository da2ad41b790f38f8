/*
 * Holds a receivedResponses flag and a SyncClockStats object in final fields, filled through the
 * Jackson-annotated constructor. createDuplicate re-issues the same data under a new message id,
 * and toString renders both values next to the id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.SyncClockStats;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class EndOSyncEvent extends Message {

    /**
     * Primitive, so unlike stats this can never be null.
     */
    public final boolean receivedResponses;
    public final SyncClockStats stats;

    public EndOSyncEvent(
        @JsonProperty("messageId") long messageId,
        @JsonProperty("receivedResponses") boolean receivedResponses,
        @JsonProperty("stats") SyncClockStats stats) {
        super(messageId, false);
        this.receivedResponses = receivedResponses;
        this.stats = stats;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        // The stats object is passed by reference, so the duplicate and the original share one
        // SyncClockStats instance.
        return new EndOSyncEvent(newMessageId, receivedResponses, stats);
    }

    @Override
    public String toString() {
        return "EndOfSyncEvent{" + "messageId=" + messageId + ", receivedResponses=" + receivedResponses + ", stats=" + stats + '}';
    }

}
