package au.com.pribetia.obfuscated;

/**
 * Posted by AudioCaptureTask for the first sample of a read that meets the analyzer's threshold.
 */
public final class AudioSamplesEvent {

    /** The sample's level, 0-100 percent of full scale. */
    public final int input;
    /** When the sample was taken, device epoch ms. */
    public final long timeMillis;

    public AudioSamplesEvent(int input, long timeMillis) {
        this.input = input;
        this.timeMillis = timeMillis;
    }

    @Override
    public String toString() {
        return "AudioSamplesEvent{input=" + input + " timeMillis=" + timeMillis + '}';
    }
}
