/*
 * Immutable device config of a timekeeper that Jackson builds from the JSON properties named on
 * the constructor. The client id, platform and enabled flag go to DeviceConfig. Version, lane,
 * lane colour, chief flag, battery level and charging state are kept here and added to the text
 * form.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A timekeeper's device config: app version, lane, lane colour, chief flag, battery level and
 * whether it is charging.
 */
public final class TimekeeperDeviceConfig extends DeviceConfig {

    /**
     * A String here, whereas the starter config reads version as an int.
     */
    public final String version;
    public final int lane;
    public final LaneColour laneColour;
    public final boolean chief;
    public final int batteryLevel;
    public final boolean charging;

    public TimekeeperDeviceConfig(@JsonProperty("clientId") String clientId,
                                  @JsonProperty("platform") ClientSubType platform,
                                  @JsonProperty("version") String version,
                                  @JsonProperty("enabled") boolean enabled,
                                  @JsonProperty("lane") int lane,
                                  @JsonProperty("laneColour") LaneColour laneColour,
                                  @JsonProperty("chief") boolean chief,
                                  @JsonProperty("batteryLevel") int batteryLevel,
                                  @JsonProperty("charging") boolean charging) {
        // The shared fields go to DeviceConfig first, as in the starter config; the rest are set
        // below.
        super(clientId, platform, enabled);
        this.version = version;
        this.lane = lane;
        this.laneColour = laneColour;
        this.chief = chief;
        this.batteryLevel = batteryLevel;
        this.charging = charging;
    }

    @Override
    public String toString() {
        // Same form as the starter config: these fields follow DeviceConfig's text, and the
        // closing brace ends it.
        return super.toString() + " version=" + version + " lane=" + lane + " laneColour=" + laneColour + " chief=" + chief
                + " batteryLevel=" + batteryLevel + " charging=" + charging + '}';
    }
}
