/*
 * A message reporting a device configuration change, carrying the configuration.
 */
package au.com.pribetia.wirelesstiming.event;

import au.com.pribetia.obfuscated.DeviceConfig;
import au.com.pribetia.obfuscated.Message;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class DeviceConfigChanged extends Message {
    public final DeviceConfig config;

    public DeviceConfigChanged(
            @JsonProperty("messageId") long messageId,
            @JsonProperty("config") DeviceConfig config
    ) {
        super(messageId, false);
        this.config = config;
    }

    @Override
    public Message createDuplicate(long messageId) {
        // The duplicate shares the same config object under the new id.
        return new DeviceConfigChanged(messageId, config);
    }

    @Override
    public String toString() {
        // As in DeviceConfigChangeRequested, only the configuration is printed.
        return "DeviceConfigChanged{" + config +
                '}';
    }
}
