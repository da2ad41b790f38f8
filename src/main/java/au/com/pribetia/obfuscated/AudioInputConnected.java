package au.com.pribetia.obfuscated;

/**
 * Posted by AudioInputHelper when it starts listening to a headset microphone; count is the
 * threshold in use, in percent of full scale.
 */
public final class AudioInputConnected {

    public final int count;

    public AudioInputConnected(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "AudioInputConnected{count=" + count + '}';
    }
}
