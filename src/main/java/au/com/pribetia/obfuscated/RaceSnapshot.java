package au.com.pribetia.obfuscated;

/**
 * Snapshot of the current race as the Recorder's messages describe it, kept by the EventRouter. Immutable: the
 * router replaces the whole snapshot on each change, so a reader sees one consistent race.
 */
public final class RaceSnapshot {
    public final RaceState raceState;
    /**
     * Integer, so null when no race id is known.
     */
    public final Integer raceId;
    public final RaceDetail raceDetail;
    public final SessionState timekeeperStatus;
    /**
     * Server time the race started at, 0 when not known.
     */
    public final long startTime;

    /**
     * Fields are final but objects are kept as given; RaceDetail must not change afterwards for
     * the snapshot to stay consistent.
     */
    public RaceSnapshot(final RaceState raceState, final Integer raceId, final RaceDetail raceDetail,
                           final SessionState timekeeperStatus, final long startTime) {
        this.raceState = raceState;
        this.raceId = raceId;
        this.raceDetail = raceDetail;
        this.timekeeperStatus = timekeeperStatus;
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "RaceSnapshot{raceState=" + raceState + ", raceId=" + raceId + ", raceDetail=" + raceDetail
                + ", timekeeperStatus=" + timekeeperStatus + ", startTime=" + startTime + '}';
    }
}
