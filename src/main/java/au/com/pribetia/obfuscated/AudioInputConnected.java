package au.com.pribetia.obfuscated;

/**
 * Posted by AudioInputHelper when it starts listening to a headset microphone; it carries the
 * threshold in use, in percent of full scale.
 */
public final class AudioInputConnected {

    /**
     * Percent of full scale. This is what analyzer.getThreshold() returned after updateThreshold
     * when capture started.
     */
    public final int threshold;

    public AudioInputConnected(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        return "AudioInputConnected{threshold=" + threshold + '}';
    }
}
