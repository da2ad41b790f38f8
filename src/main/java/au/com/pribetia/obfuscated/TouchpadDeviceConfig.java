/*
 * Immutable settings of one touchpad client, filled in by Jackson through the annotated
 * constructor. clientId, platform and enabled go to DeviceConfig, and the rest go to the final
 * fields here. toString appends them all to the base text.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A touchpad timekeeper's device config: app version, lane, battery level, charging, and the touch
 * threshold (audiojack.min_closed percent) with its sensitivity and test-mode settings.
 */
public final class TouchpadDeviceConfig extends DeviceConfig {

    public final String version;
    public final int lane;
    public final int batteryLevel;
    public final boolean charging;
    public final int minClosed;
    public final int sensitivity;
    public final boolean testMode;

    /**
     * Jackson matches JSON properties to these parameters by their names, not by their position.
     * With Jackson's default settings, an absent int or boolean arrives as 0 or false.
     */
    public TouchpadDeviceConfig(@JsonProperty("clientId") String clientId,
                                @JsonProperty("platform") ClientSubType platform,
                                @JsonProperty("version") String version,
                                @JsonProperty("enabled") boolean enabled,
                                @JsonProperty("lane") int lane,
                                @JsonProperty("batteryLevel") int batteryLevel,
                                @JsonProperty("charging") boolean charging,
                                @JsonProperty("minClosed") int minClosed,
                                @JsonProperty("sensitivity") int sensitivity,
                                @JsonProperty("testMode") boolean testMode) {
        // The base constructor must run first, so the shared fields are set before the ones below.
        super(clientId, platform, enabled);
        this.version = version;
        this.lane = lane;
        this.batteryLevel = batteryLevel;
        this.charging = charging;
        this.minClosed = minClosed;
        this.sensitivity = sensitivity;
        this.testMode = testMode;
    }

    @Override
    public String toString() {
        // Appends each field as name=value after the base text and ends the result with '}'.
        return super.toString() + " version=" + version + " lane=" + lane + " batteryLevel=" + batteryLevel
                + " charging=" + charging + " minClosed=" + minClosed + " sensitivity=" + sensitivity + " testMode=" + testMode + '}';
    }
}
