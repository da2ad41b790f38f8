/*
 * Ping holding a local start time and a flag that says whether a pong reply is required, with
 * acknowledgement passed as false. Its fields are not final, so they can change after
 * construction.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WTPing extends Message {
    public long localStartTime;
    public boolean pongRequired;

    public WTPing(@JsonProperty("messageId")long messageId, @JsonProperty("localStartTime")long localStartTime, @JsonProperty("pongRequired")boolean pongRequired) {
        super(messageId, /* ackRequired= */false);
        this.localStartTime = localStartTime;
        this.pongRequired = pongRequired;
    }

    @Override
    public Message createDuplicate(long newMessageId) {
        // Copies the start time and pong flag into a new ping with the new id.
        return new WTPing(newMessageId, localStartTime, pongRequired);
    }

    @Override
    public String toString() {
        return new StringBuilder("WTPing{msgId=").append(messageId).append(" localStartTime=")
                .append(localStartTime).append(" pongRequired=").append(pongRequired).append('}').toString();
    }
}
