/*
 * A message asking for a device configuration change, carrying the requested configuration.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.DeviceConfig;
import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class DeviceConfigChangeRequested extends Message {
    public final DeviceConfig config;

    public DeviceConfigChangeRequested(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("config") DeviceConfig config
    ) {
        super(messageId, false);
        this.config = config;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The duplicate shares the same config object under the new id.
        return new DeviceConfigChangeRequested(messageId, config);
    }

    @Override
    public String toString() {
        // Prints only the configuration inside braces, without messageId, ackRequired or
        // receiptTime.
        return "DeviceConfigChangeRequested{" + config +
                '}';
    }
}
