/*
 * The states a Wi-Fi signal event can report, each shown with its own message.
 */
package au.com.pribetia.wirelesstiming.discovery;

public enum WifiNetworkState {
    NoActiveNetwork,
    NoWifiNetwork,
    WifiNetworkConnected
}
