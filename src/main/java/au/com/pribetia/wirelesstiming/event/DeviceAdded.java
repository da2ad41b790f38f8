/*
 * A message announcing an added device, with its id, client type, client subtype and time keeper.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.ClientSubType;
import au.com.pribetia.obfuscated.ClientType;
import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.obfuscated.TimeKeeper;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class DeviceAdded extends Message {
    public final String deviceId;
    public final ClientType clientType;
    public final ClientSubType clientSubType;
    public final TimeKeeper timeKeeper;

    public DeviceAdded(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("deviceId") String deviceId,
            @JsonProperty("clientType") ClientType clientType,
            @JsonProperty("clientSubType") ClientSubType clientSubType,
            @JsonProperty("timeKeeper") TimeKeeper timeKeeper
    ) {
        super(messageId, false);
        this.deviceId = deviceId;
        this.clientType = clientType;
        this.clientSubType = clientSubType;
        this.timeKeeper = timeKeeper;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // All four payload fields carry over to the duplicate; only the message id changes.
        return new DeviceAdded(messageId, deviceId, clientType, clientSubType, timeKeeper);
    }

    @Override
    public String toString() {
        // The log text holds only messageId, deviceId, ackRequired and receiptTime. Client type,
        // subtype and time keeper are left out, and receiptTime prints even when null.
        return "DeviceAdded{" +
                "messageId=" + messageId +
                ", deviceId='" + deviceId + '\'' +
                ", ackRequired=" + ackRequired +
                ", receiptTime=" + receiptTime +
                '}';
    }
}
