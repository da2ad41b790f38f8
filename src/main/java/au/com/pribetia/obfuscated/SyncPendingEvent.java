package au.com.pribetia.obfuscated;

/**
 * Posted when a timing input is deferred because the clocks are not synced yet.
 */
public final class SyncPendingEvent {
    @Override
    public String toString() {
        return "SyncPendingEvent{}";
    }
}
