package au.com.pribetia.obfuscated;

/**
 * Posted by the HeartbeatMonitor when the Recorder has not answered a WTPing in time; byMillis is how far
 * past the limit the pong is.
 */
public final class PongOverdueEvent {
    /**
     * Milliseconds past the limit, not since the ping was sent.
     */
    public final long byMillis;

    public PongOverdueEvent(final long byMillis) {
        this.byMillis = byMillis;
    }

    @Override
    public String toString() {
        return "PongOverdueEvent{byMillis=" + byMillis + '}';
    }
}
