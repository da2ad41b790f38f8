package au.com.pribetia.obfuscated;

/**
 * Posted with the outcome of the RECORD_AUDIO request (request code 1).
 */
public final class PermissionResultEvent {
    /**
     * The outcome of that request; false when it was refused.
     */
    public final boolean granted;

    public PermissionResultEvent(final boolean granted) {
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "PermissionResultEvent{granted=" + granted + '}';
    }
}
