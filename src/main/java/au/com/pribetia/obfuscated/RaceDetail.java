/*
 * Immutable, serializable copy of a race's id, event number, heat number, event type and
 * description. It is built either by Jackson from JSON or from a Race object.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class RaceDetail implements Serializable {

  public final int raceId;
  public final int eventNr;
  public final int heatNr;
  public final EventType eventType;
  public final String description;

  public RaceDetail(@JsonProperty("raceId") int raceId, @JsonProperty("eventNr") int eventNr,
                    @JsonProperty("heatNr") int heatNr, @JsonProperty("eventType") EventType eventType,
                    @JsonProperty("description") String description) {
    this.raceId = raceId;
    this.eventNr = eventNr;
    this.heatNr = heatNr;
    this.eventType = eventType;
    this.description = description;
  }

  public static RaceDetail create(Race activeRace) {
    // A null race yields null rather than an empty detail, so callers must check the result.
    if(activeRace==null){
      return null;
    }else {
      return new RaceDetail(activeRace.raceId, activeRace.eventNr, activeRace.heatNr, activeRace.eventType,
                            activeRace.description);
    }
  }

  @Override
  public String toString() {
    return LogMessageBuilder.newBuilder("RaceDetail{raceId=").append(raceId).append(", eventNr=")
                            .append(eventNr).append(", heatNr=").append(heatNr).append(", eventType=")
                            .append(eventType).append(", description='").append(description).append('\'')
                            .append('}')
                            .toString();
  }
}
