package au.com.pribetia.obfuscated;

/**
 * Posted when Recorder time is needed but the clocks are not synced (a deferred start or stop, a change of
 * the device clock): ClockSync syncs again and SyncClocksFragment shows the sync as pending.
 */
public final class SyncPendingEvent {
    @Override
    public String toString() {
        // Carries no data; only its arrival matters.
        return "SyncPendingEvent{}";
    }
}
