/*
 * Builds one WifiSignalEvent per received broadcast from the current connectivity state and posts
 * it on the default EventBus. postState checks three cases in order: no connected active network,
 * a connected network that is not Wi-Fi, then Wi-Fi. Only in the Wi-Fi case does it read the name
 * and signal from WifiManager. locationRequested lives on the instance and is only ever set, so
 * each receiver asks for the permission at most once.
 */
package au.com.pribetia.obfuscated;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import au.com.pribetia.wirelesstiming.discovery.WifiNetworkState;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

/**
 * Posts a WifiSignalEvent whenever connectivity or the Wi-Fi signal changes. When the network name
 * is hidden for want of the location permission, it posts LocationPermissionRequested once.
 */
public final class WifiSignalReceiver extends BroadcastReceiver {
    public static final String TAG = LogTags.forClass(WifiSignalReceiver.class, LogMessageBuilder.newBuilder("WT."));

    public boolean locationRequested;

    /**
     * Covers the three broadcasts whose changes this receiver reports; pass it to registerReceiver
     * with this receiver.
     */
    public static IntentFilter intentFilter() {
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Every action is handled alike: the intent is not read, and the whole state is polled
        // again.
        postState(context);
    }

    @SuppressWarnings("deprecation")
    public void postState(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        final WifiSignalEvent event;
        // A network that exists but is not connected counts as no network.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            event = new WifiSignalEvent(WifiNetworkState.NoActiveNetwork, null, 0);
        } else if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
            event = new WifiSignalEvent(WifiNetworkState.NoWifiNetwork, null, 0);
        } else {
            final WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String networkName = wifiInfo.getSSID();
            // The platform reports a UTF-8 name in double quotes, e.g. "Club" becomes Club. The
            // length check keeps a lone quote, which both starts and ends with a quote, from
            // reaching substring(1, 0).
            if (networkName != null && networkName.length() > 1 && networkName.startsWith("\"") && networkName.endsWith("\"")) {
                networkName = networkName.substring(1, networkName.length() - 1);
            }
            // Only a missing or placeholder name, with neither location permission granted,
            // triggers the request; the flag is set before posting.
            if ((networkName == null || "<unknown ssid>".equals(networkName)) && !locationRequested
                    && !new PermissionHelper(R.string.message_permission_rationale_location,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).hasPermission(context)) {
                locationRequested = true;
                EventBus.getDefault().post(new LocationPermissionRequested());
            }
            // calculateSignalLevel with 101 levels maps the RSSI onto 0 to 100, read as percent.
            // The name is passed on even when it is null or the placeholder.
            event = new WifiSignalEvent(WifiNetworkState.WifiNetworkConnected, networkName, WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 101));
        }
        AppLog.debug(TAG, "#postState " + event);
        EventBus.getDefault().post(event);
    }
}
