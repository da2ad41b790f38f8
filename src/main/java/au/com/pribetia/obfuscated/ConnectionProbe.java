package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.service.WTServiceImpl;

/**
 * Tells a ConnectionFragment whether its service is bound and set up, and whether the app is idle:
 * neither connected to the Recorder, nor connecting, nor locating it.
 */
public final class ConnectionProbe {
    public final ConnectionFragment fragment;

    public ConnectionProbe(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    public WTServiceImpl getService() {
        return (WTServiceImpl) fragment.recorderService;
    }

    public boolean isServiceReady() {
        final WTServiceImpl service = getService();
        return service != null && service.recorderLocator != null && service.recorderConnection != null;
    }

    /**
     * Call only after isServiceReady returns true, since a null service or recorderConnection
     * throws here.
     */
    public boolean isIdle() {
        final WTServiceImpl service = getService();
        if (fragment.getConnection().isConnected() || service.recorderConnection.isConnecting()) {
            return false;
        }
        // locating is read under the locator's own lock.
        synchronized (service.recorderLocator) {
            return !service.recorderLocator.locating;
        }
    }
}
