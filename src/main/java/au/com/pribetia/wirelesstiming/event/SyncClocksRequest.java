/*
 * Message with no payload beyond its id, built by Jackson from the messageId property; the
 * constructor always passes false for acknowledgement.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class SyncClocksRequest extends Message {

    public SyncClocksRequest(@JsonProperty("messageId") long messageId) {
        super(messageId, false);
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        return new SyncClocksRequest(newMessageId);
    }

    @Override
    public String toString() {
        // receiptTime is appended only when it is non-null.
        return new StringBuilder("SyncClocksRequest{messageId=").append(messageId)
                .append(" ackRequired=").append(ackRequired)
                .append( receiptTime != null ? new StringBuilder(" receiptTime=").append(receiptTime).toString() : "" )
                .append('}').toString();
    }

}
