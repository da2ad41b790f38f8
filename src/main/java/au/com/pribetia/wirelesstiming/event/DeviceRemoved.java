/*
 * A message announcing that the device with the given id was removed.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class DeviceRemoved extends Message {

    public final String deviceId;

    public DeviceRemoved(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("deviceId") String deviceId
    ) {
        super(messageId, false);
        this.deviceId = deviceId;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The duplicate differs from this message only in its message id.
        return new DeviceRemoved(messageId, deviceId);
    }

    @Override
    public String toString() {
        // Uses the same layout as the log text of DeviceAdded, with receiptTime printed even when
        // it is null.
        return "DeviceRemoved{" +
                "messageId=" + messageId +
                ", deviceId='" + deviceId + '\'' +
                ", ackRequired=" + ackRequired +
                ", receiptTime=" + receiptTime +
                '}';
    }
}
