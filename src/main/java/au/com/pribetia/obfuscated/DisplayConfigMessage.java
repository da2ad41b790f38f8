/*
 * Holds a display's config as Jackson reads and writes it. The three inherited keys are handed to
 * DeviceConfig, and the rest are kept here.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * A display's device config: app version, battery level and its display.* settings.
 */
public final class DisplayConfigMessage extends DeviceConfig {

    public final int version;
    public final int batteryLevel;
    /**
     * Keeps the map as given, with no copy, holding whatever value types Jackson produced for each
     * key.
     */
    public final HashMap<String, Object> settings;

    public DisplayConfigMessage(@JsonProperty("clientId") String clientId,
                                @JsonProperty("platform") ClientSubType platform,
                                @JsonProperty("version") int version,
                                @JsonProperty("enabled") boolean enabled,
                                @JsonProperty("batteryLevel") int batteryLevel,
                                @JsonProperty("settings") HashMap<String, Object> settings) {
        super(clientId, platform, enabled);
        this.version = version;
        this.batteryLevel = batteryLevel;
        this.settings = settings;
    }

    @Override
    public String toString() {
        // Appends the display fields and then the closing brace, which DeviceConfig.toString opens
        // but leaves unclosed.
        return super.toString() + " version=" + version + " batteryLevel=" + batteryLevel + " settings=" + settings + '}';
    }
}
