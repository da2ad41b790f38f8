package au.com.pribetia.obfuscated;

/**
 * Asks WifiSignalFragment to request the location permissions, without which the Wi-Fi network
 * name cannot be read.
 */
public final class LocationPermissionRequested {
    /**
     * Carries no data; only its type matters to subscribers.
     */
    @Override
    public String toString() {
        return "LocationPermissionRequested{}";
    }
}
