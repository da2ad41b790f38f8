package au.com.pribetia.obfuscated;

/**
 * The time since the race start, posted every 100 ms while the race is Started.
 */
public final class ElapsedTimeEvent {

    /**
     * Milliseconds since the race start; for example, 12.3 s into the race reads 12300.
     */
    public final long elapsedMillis;

    public ElapsedTimeEvent(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public String toString() {
        return "ElapsedTimeEvent{elapsedMillis=" + elapsedMillis + '}';
    }
}
