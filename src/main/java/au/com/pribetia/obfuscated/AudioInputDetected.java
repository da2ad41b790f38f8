package au.com.pribetia.obfuscated;

/**
 * Posted by AudioInputHelper when a headset microphone is plugged in but is not listened to
 * (audio jack input off or RECORD_AUDIO not granted).
 */
public final class AudioInputDetected {
    @Override
    public String toString() {
        // Carries no data; the event type alone signals the state.
        return "AudioInputDetected{}";
    }
}
