package au.com.pribetia.obfuscated;

/**
 * The audio-jack level, 0-100, over the last 12 reads; posted by AudioCaptureTask.
 */
public final class AudioLevelEvent {

    public int level;

    /**
     * Stored as given; no clamping to 0-100 happens here.
     */
    public AudioLevelEvent(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "AudioLevelEvent{level=" + level + '}';
    }
}
