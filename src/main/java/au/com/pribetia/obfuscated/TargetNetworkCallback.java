package au.com.pribetia.obfuscated;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Callback of the Wi-Fi/Ethernet network request: while such a network is available the process
 * is bound to it, so traffic to the Recorder stays on the local network even when it has no
 * internet access.
 */
@TargetApi(21)
public final class TargetNetworkCallback extends ConnectivityManager.NetworkCallback {
    public static final String TAG = LogTags.forClass(TargetNetworkCallback.class, LogMessageBuilder.newBuilder("WT."));

    public Network boundNetwork;

    @SuppressWarnings("deprecation")
    @Override
    public void onAvailable(final Network network) {
        AppLog.debug(TAG, "#onAvailable network=" + network);
        boundNetwork = network;
        // Binds the whole process, so new sockets of the app use this network from now on.
        ConnectivityManager.setProcessDefaultNetwork(network);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLost(final Network network) {
        AppLog.debug(TAG, "#onLost network=" + network);
        // Only the network bound here is unbound; losing any other network leaves the binding
        // alone.
        if (network.equals(boundNetwork)) {
            boundNetwork = null;
            // null puts the process back on the system's default network.
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }
}
