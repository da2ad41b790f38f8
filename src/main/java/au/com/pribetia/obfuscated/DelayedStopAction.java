package au.com.pribetia.obfuscated;

/**
 * Retries a timing input that arrived before the clocks were synced, keeping the time and level
 * of the original input.
 */
public final class DelayedStopAction implements Runnable {

    public final ClientController controller;
    public final long localMillis;
    public final Integer audioLevel;

    public DelayedStopAction(ClientController controller, long localMillis, Integer audioLevel) {
        this.controller = controller;
        this.localMillis = localMillis;
        this.audioLevel = audioLevel;
    }

    @Override
    public void run() {
        // Uses the time and level captured at the original input, so the stop isn't shifted by the
        // retry delay.
        controller.handleTimingAction(localMillis, audioLevel);
    }
}
