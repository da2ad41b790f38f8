package au.com.pribetia.obfuscated;

/**
 * Result of a clock sync: Recorder (server) time = local time + millis.
 */
public final class ClockOffset {
    /**
     * Positive when the Recorder's clock is ahead; e.g. local 1000 with millis 250 is server 1250.
     */
    public final long millis;

    public ClockOffset(final long millis) {
        this.millis = millis;
    }

    @Override
    public String toString() {
        return "ClockOffset{millis=" + millis + '}';
    }
}
