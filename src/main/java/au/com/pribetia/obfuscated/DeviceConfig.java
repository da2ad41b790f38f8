package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A device's configuration, sent to the Recorder in DeviceConfigChanged; each frame names its class
 * under "type". The fields are the JSON keys.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class DeviceConfig implements Serializable {

    public final String clientId;
    public final ClientSubType platform;
    public final boolean enabled;

    /**
     * Only subclasses construct it; on read, the "type" property picks the concrete class.
     */
    protected DeviceConfig(String clientId, ClientSubType platform, boolean enabled) {
        this.clientId = clientId;
        this.platform = platform;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // No closing brace here: subclasses append their fields and close it, as
        // DisplayConfigMessage does.
        return getClass().getSimpleName() + "{clientId=" + clientId + " platform=" + platform + " enabled=" + enabled;
    }
}
