package au.com.pribetia.obfuscated;

/**
 * Arms a timekeeper's audio input, so the next audio sample above the threshold stops the watch.
 */
public final class AudioStartEvent {
    @Override
    public String toString() {
        // Carries no data; the event type alone is the arm signal.
        return "AudioStartEvent{}";
    }
}
