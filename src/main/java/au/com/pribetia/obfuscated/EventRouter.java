package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.MeetSelected;
import au.com.pribetia.wirelesstiming.event.RaceDeleted;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceModified;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;

/**
 * Holds the race state kept from the Recorder's messages. Its subscriber is registered at priority 100 on the
 * posting thread, so each push is applied to the snapshot in state before lower priorities read it. It also
 * keeps the last clock sync, which SyncClocks reads.
 */
public final class EventRouter {
    public static final String TAG = LogTags.forClass(EventRouter.class, LogMessageBuilder.newBuilder("WT."));

    /**
     * The race snapshot; replaced whole under this object's lock, never changed in place.
     */
    public volatile RaceSnapshot state = RouterState.IDLE;

    /**
     * The last completed clock sync; null while the clocks are not synced.
     */
    public volatile SyncClocksCompletedEvent lastSync;

    public final Object eventSubscriber = new Subscriber();

    public EventRouter(final BaseApplication app) {
    }

    /**
     * Stores the start time of the race this device started, ahead of the Recorder's RaceStarted.
     */
    public synchronized void setServerStartMillis(final Long serverStartMillis) {
        // Keeps the rest of the snapshot; a null argument keeps the old start time.
        final RaceSnapshot s = state;
        update("setServerStartMillis", new RaceSnapshot(s.raceState, s.raceId, s.raceDetail, s.timekeeperStatus,
                millis(serverStartMillis, s.startTime)));
    }

    /**
     * Records a stop of this device's watch in the log, which carries Recorder time once the clocks are synced.
     */
    public void recordStopTime(final int elapsedMillis, final boolean chiefTimekeeper) {
        AppLog.info(TAG, "#recordStopTime raceId=" + state.raceId + " elapsedMillis=" + elapsedMillis
                + " chiefTimekeeper=" + chiefTimekeeper);
    }

    /**
     * Not synchronized itself: every caller holds this object's lock, so replacements never
     * interleave.
     */
    public final void update(final String cause, final RaceSnapshot newState) {
        state = newState;
        AppLog.debug(TAG, "#" + cause + " state=" + newState);
    }

    /**
     * The current race, or any race while none is known.
     */
    public final boolean isCurrentOrNone(final Integer raceId) {
        // With no current race, any id, even null, counts as current.
        return state.raceId == null || state.raceId.equals(raceId);
    }

    public final boolean isCurrent(final Integer raceId) {
        // A null id never matches, even while no race is known.
        return raceId != null && raceId.equals(state.raceId);
    }

    public static long millis(final Long millis, final long otherwise) {
        return millis != null ? millis : otherwise;
    }

    public final class Subscriber {
        public void onEvent(final ClientConfigResponse e) {
            synchronized (EventRouter.this) {
                // A missing race state reads as Unmarshalled, and a missing start time as 0.
                update(e.toString(), new RaceSnapshot(
                        e.currentRaceState != null ? e.currentRaceState : RaceState.Unmarshalled,
                        e.currentRaceId, e.currentRaceDetail, e.timeKeeperStatus, millis(e.serverStartTime, 0)));
            }
        }

        public void onEvent(final MeetSelected e) {
            synchronized (EventRouter.this) {
                update(e.toString(), new RaceSnapshot(
                        e.currentRaceState != null ? e.currentRaceState : RaceState.Unmarshalled,
                        e.currentRaceId, e.raceDetail, e.timeKeeperStatus, millis(e.serverStartTime, 0)));
            }
        }

        public void onEvent(final RaceMarshalled e) {
            synchronized (EventRouter.this) {
                // A newly marshalled race has no start time yet, so it is 0.
                update(e.toString(), new RaceSnapshot(RaceState.Marshalled, e.raceId, e.raceDetail,
                        e.timeKeeperStatus, 0));
            }
        }

        public void onEvent(final RaceStarted e) {
            synchronized (EventRouter.this) {
                final RaceSnapshot s = state;
                // While a race is known, a start for another race is ignored.
                if (isCurrentOrNone(e.raceId)) {
                    // When the message has no start time, the one stored by setServerStartMillis
                    // is kept.
                    update(e.toString(), new RaceSnapshot(RaceState.Started, e.raceId, s.raceDetail,
                            s.timekeeperStatus, millis(e.serverStartTime, s.startTime)));
                }
            }
        }

        /**
         * A reset race is marshalled again, ready for a new start.
         */
        public void onEvent(final RaceReset e) {
            synchronized (EventRouter.this) {
                final RaceSnapshot s = state;
                if (isCurrentOrNone(e.raceId)) {
                    update(e.toString(), new RaceSnapshot(RaceState.Marshalled, e.raceId, s.raceDetail,
                            s.timekeeperStatus, 0));
                }
            }
        }

        public void onEvent(final RaceFinalised e) {
            synchronized (EventRouter.this) {
                final RaceSnapshot s = state;
                // Finalising keeps the race's start time.
                if (isCurrentOrNone(e.raceId)) {
                    update(e.toString(), new RaceSnapshot(RaceState.RaceFinalised, e.raceId, s.raceDetail,
                            s.timekeeperStatus, s.startTime));
                }
            }
        }

        public void onEvent(final RaceModified e) {
            synchronized (EventRouter.this) {
                final RaceSnapshot s = state;
                // Unlike a start or reset, a modification needs a known, matching race; its null
                // fields keep the current values.
                if (isCurrent(e.raceId)) {
                    update(e.toString(), new RaceSnapshot(
                            e.raceState != null ? e.raceState : s.raceState,
                            s.raceId,
                            e.raceDetail != null ? e.raceDetail : s.raceDetail,
                            e.timeKeeperStatus != null ? e.timeKeeperStatus : s.timekeeperStatus,
                            s.startTime));
                }
            }
        }

        public void onEvent(final RaceDeleted e) {
            synchronized (EventRouter.this) {
                if (isCurrent(e.raceId)) {
                    // The deleted race's id stays, so that the screens can tell that it was theirs.
                    update(e.toString(), new RaceSnapshot(RaceState.Unmarshalled, e.raceId, null,
                            state.timekeeperStatus, 0));
                }
            }
        }

        public void onEvent(final SyncClocksCompletedEvent e) {
            // Set without the lock; the volatile field makes it visible to readers.
            lastSync = e;
        }
    }
}
