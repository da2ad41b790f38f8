/*
 * Reply carrying a server time and the id of the message it acknowledges, built by Jackson from
 * named JSON properties, with acknowledgement passed as false. createDuplicate copies both values
 * under a new id.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class SyncClocksResponse extends Message {
    public final long     serverTime;
    /**
     * toString prints this value under the label syncClocksRequestMsgId.
     */
    public final long     acknowledgedMessageId;

    public SyncClocksResponse(@JsonProperty("messageId") long messageId,
            @JsonProperty("serverTime") long serverTime,
            @JsonProperty("acknowledgedMessageId") long acknowledgedMessageId) {
        super(messageId, false);
        this.serverTime = serverTime;
        this.acknowledgedMessageId = acknowledgedMessageId;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new SyncClocksResponse(newMessageId, serverTime, acknowledgedMessageId);
    }

    @Override
    public String toString() {
        return new StringBuilder("SyncClocksResponse{messageId=").append(messageId)
                        .append(" ackRequired=").append(ackRequired)
                        .append( receiptTime != null ? new StringBuilder(" receiptTime=").append(receiptTime).toString() : "" )
                        .append(" serverTime=").append(serverTime)
                        .append(" syncClocksRequestMsgId=").append(acknowledgedMessageId).append('}')
                        .toString();
    }

}
