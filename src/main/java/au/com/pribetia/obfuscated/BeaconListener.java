package au.com.pribetia.obfuscated;

/**
 * A beacon listener run on its own thread by a LocationTracker: it listens on one UDP port until
 * stop() is called.
 */
public interface BeaconListener extends Runnable {

    /**
     * The UDP port this listener was created for.
     */
    int getPort();

    /**
     * May be called from another thread; run() then returns.
     */
    void stop();
}
