/*
 * Immutable device config of a starter that Jackson builds from the JSON properties named on the
 * constructor. The client id, platform and enabled flag go to DeviceConfig, and the starter's own
 * fields are kept here and added to the text form.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A starter's device config: app version, battery level and whether it is charging.
 */
public final class StarterDeviceConfig extends DeviceConfig {

    /**
     * An int here, whereas the timekeeper config reads version as a String.
     */
    public final int version;
    public final int batteryLevel;
    public final boolean charging;

    public StarterDeviceConfig(@JsonProperty("clientId") String clientId,
                               @JsonProperty("platform") ClientSubType platform,
                               @JsonProperty("version") int version,
                               @JsonProperty("enabled") boolean enabled,
                               @JsonProperty("batteryLevel") int batteryLevel,
                               @JsonProperty("charging") boolean charging) {
        super(clientId, platform, enabled);
        this.version = version;
        this.batteryLevel = batteryLevel;
        this.charging = charging;
    }

    @Override
    public String toString() {
        // Adds the starter's fields after DeviceConfig's text and ends it with the closing brace.
        return super.toString() + " version=" + version + " batteryLevel=" + batteryLevel + " charging=" + charging + '}';
    }
}
