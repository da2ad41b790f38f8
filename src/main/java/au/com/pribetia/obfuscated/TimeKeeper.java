package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Identifies a timekeeper by lane and lane colour; a chief timekeeper has lane 999.
 */
public final class TimeKeeper implements Serializable {

    public final int lane;
    public final LaneColour laneColour;

    /**
     * Jackson builds the object through this constructor from the "lane" and "laneColour" keys.
     * Renaming either key breaks reading values that are sent.
     */
    public TimeKeeper(@JsonProperty("lane") int lane, @JsonProperty("laneColour") LaneColour laneColour) {
        this.lane = lane;
        this.laneColour = laneColour;
    }

    @Override
    public String toString() {
        return "TimeKeeper{lane=" + lane + " laneColour=" + laneColour + '}';
    }
}
