package au.com.pribetia.obfuscated;

/**
 * Converts local times to Recorder (server) time with the last clock sync the EventRouter holds.
 */
public final class SyncClocks {
    public final EventRouter router;

    public SyncClocks(final EventRouter router) {
        this.router = router;
    }

    /**
     * @return localMillis in server time, or null while the clocks are not synced
     */
    public Long toServerTime(final long localMillis) {
        // Read once into a local, so the null check and the offset come from the same sync even if
        // lastSync changes in between.
        final SyncClocksCompletedEvent sync = router.lastSync;
        return sync == null ? null : Long.valueOf(localMillis + sync.offset.millis);
    }
}
