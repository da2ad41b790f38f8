package au.com.pribetia.obfuscated;

/**
 * Posted by AudioCaptureTask for the first sample of a read that meets the analyzer's threshold.
 */
public final class AudioSamplesEvent {

    /** The sample's level, 0-100 percent of full scale. */
    public final int level;
    /** When the sample was taken, device epoch ms. */
    public final long timeMillis;

    /**
     * Stored as given. timeMillis is device time, so server time is timeMillis plus
     * ClockOffset.millis.
     */
    public AudioSamplesEvent(int level, long timeMillis) {
        this.level = level;
        this.timeMillis = timeMillis;
    }

    @Override
    public String toString() {
        return "AudioSamplesEvent{level=" + level + " timeMillis=" + timeMillis + '}';
    }
}
