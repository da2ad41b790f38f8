package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.discovery.WifiNetworkState;

/**
 * The current network state for the Wi-Fi status line; networkName and strength (percent) are set
 * only for WifiNetworkConnected.
 */
public final class WifiSignalEvent {
    public final WifiNetworkState state;
    /**
     * May be null or "<unknown ssid>" even while connected, when the location permission is
     * missing.
     */
    public final String networkName;
    /**
     * 0 to 100, from calculateSignalLevel with 101 levels. It is 0 whenever the state is not
     * WifiNetworkConnected.
     */
    public final int strength;

    public WifiSignalEvent(final WifiNetworkState state, final String networkName, final int strength) {
        this.state = state;
        this.networkName = networkName;
        this.strength = strength;
    }

    @Override
    public String toString() {
        return "WifiSignalEvent{state=" + state + ", networkName='" + networkName + "', strength=" + strength + '}';
    }
}
