package au.com.pribetia.obfuscated;

/**
 * Controller for client types that react to no timing input; every method does nothing.
 */
public final class NullClientController implements ClientController {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Timing actions, with any audio level, are ignored for these client types.
     */
    @Override
    public void handleTimingAction(long localTimeMillis, Integer audioLevel) {
    }
}
