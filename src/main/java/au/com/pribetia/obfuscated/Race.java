/*
 * Holds one race's data as read from JSON, skipping unknown JSON properties, and treats two races
 * as equal when their raceId values are equal.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Race {
    public int availableNrLanes;
    public String description;
    public int distance;
    public int eventNr;
    public EventType eventType;
    public String eventNrString;
    public int expectedNrSplits;
    public int expectedNrSplitsTimekeepers;
    public String foreignRaceKey;
    public int heatNr;
    public Long serverStartTime;
    public Integer meetId;
    public Integer raceId;
    public Long version;
    /**
     * A new instance starts unmarshalled and not yet marshalled, with no change since export.
     */
    public RaceState raceState = RaceState.Unmarshalled;
    public MarshalState raceMarshallState = MarshalState.NotYetMarshalled;
    public boolean changedSinceExport = false;
    public CourseType course;
    public Integer poolLength;
    public boolean relay;

    /**
     * transient keeps the entries out of Java serialization.
     */
    public transient List<Object> raceEntries;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Race)) return false;

        Race race = (Race) o;

        // Only raceId is compared, so it must be non-null on this race; other fields may differ
        // between equal races.
        return raceId.equals(race.raceId);

    }

    @Override
    public int hashCode() {
        // Hashes raceId alone, matching equals, so Race works as a HashMap or HashSet key.
        return raceId.hashCode();
    }

    @Override
    public String toString() {
        return "Race{" +
                "raceId=" + raceId +
                ", meetId=" + meetId +
                ", foreignRaceKey='" + foreignRaceKey + '\'' +
                ", eventNr=" + eventNr +
                ", eventType=" + eventType +
                ", heatNr=" + heatNr +
                ", availableNrLanes=" + availableNrLanes +
                ", raceState=" + raceState +
                ", serverStartTime=" + serverStartTime +
                ", description='" + description + '\'' +
                ", raceMarshallState='" + raceMarshallState + ", changedSinceExport = '" + changedSinceExport +
                ", version=" + version +
                '}';
    }
}
