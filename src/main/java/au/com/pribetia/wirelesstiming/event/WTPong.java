/*
 * Pong that echoes a ping's id and local start time beside a server time, with acknowledgement
 * passed as false. toString prints receiptTime, when set, as localFinishTime between the echoed
 * start time and the server time.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WTPong extends Message {
	public long pingMessageId;
	public long localStartTime;
	public long serverTime;

	public WTPong(@JsonProperty("messageId")long messageId,
			@JsonProperty("pingMessageId")long pingMessageId,
			@JsonProperty("localStartTime")long localStartTime,
			@JsonProperty("serverTime")long serverTime) {
		super(messageId, /* ackRequired= */false);
		this.pingMessageId = pingMessageId;
		this.localStartTime = localStartTime;
		this.serverTime = serverTime;
	}

	@Override
	public Message createDuplicate(long newMessageId) {
		return new WTPong(newMessageId, pingMessageId, localStartTime, serverTime);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("WTPong{")
                .append("msgId=").append(messageId).append(", pingMsgId=").append(pingMessageId).append(", localStartTime=").append(localStartTime);
		// The finish time appears only once receiptTime is non-null.
		if( receiptTime != null ) {
		    result.append(", localFinishTime=").append(receiptTime);
		}
        result.append(", serverTime=").append(serverTime).append("}");
		return result.toString();
	}
}
