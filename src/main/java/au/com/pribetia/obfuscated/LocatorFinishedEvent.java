package au.com.pribetia.obfuscated;

/**
 * Posted by RecorderLocator when it has found the Recorder and stopped locating.
 */
public final class LocatorFinishedEvent {

    /**
     * Also posted for a manual location, before its LocatedEvent.
     */
    @Override
    public String toString() {
        return "LocatorFinishedEvent{}";
    }
}
