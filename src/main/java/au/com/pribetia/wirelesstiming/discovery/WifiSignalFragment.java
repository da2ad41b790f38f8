/*
 * Shows the current Wi-Fi network name and strength, or the reason there is none, in one text
 * view, and asks for location permission when an event requests it. onStart registers an EventBus
 * subscriber and a broadcast receiver, then has the receiver post the present state. The posted
 * events reach the subscriber, which rewrites the text. onStop undoes both registrations.
 */
package au.com.pribetia.wirelesstiming.discovery;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.pribetia.obfuscated.PermissionHelper;
import au.com.pribetia.obfuscated.BaseRaceFragment;
import au.com.pribetia.obfuscated.LocationPermissionRequested;
import au.com.pribetia.obfuscated.AppLog;
import au.com.pribetia.obfuscated.WifiSignalEvent;
import au.com.pribetia.obfuscated.WifiSignalReceiver;
import au.com.pribetia.wirelesstiming.starter.R;

import de.greenrobot.event.EventBus;

public final class WifiSignalFragment extends BaseRaceFragment {
    private static final String TAG = "WT." + WifiSignalFragment.class.getSimpleName();

    public TextView statusText;
    /**
     * One receiver lives as long as the fragment, so onStop unregisters the same object that
     * onStart registered.
     */
    public final WifiSignalReceiver wifiSignalReceiver = new WifiSignalReceiver();

    /**
     * EventBus finds the onEventMainThread methods by name and calls them on the main thread, so
     * they may update the view directly.
     */
    public final Object eventSubscriber = new Object() {

        @SuppressWarnings("unused")
        public void onEventMainThread(WifiSignalEvent event) {
            // For a connected network, the network name and strength fill the two placeholders of
            // one string; the other states use fixed messages.
            switch (event.state) {
                case WifiNetworkConnected:
                    String status = getString(R.string.wifi_signal_strength, event.networkName, event.strength);
                    statusText.setText(status);
                    break;
                case NoActiveNetwork:
                    statusText.setText(getString(R.string.wifi_signal_no_active_network));
                    break;
                case NoWifiNetwork:
                    statusText.setText(getString(R.string.wifi_signal_no_wifi_network));
                    break;
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(LocationPermissionRequested event) {
            // Coarse and fine location are asked for together, with a rationale string for the
            // prompt.
            final PermissionHelper permissionHelper = new PermissionHelper(
                    R.string.message_permission_rationale_location,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
            permissionHelper.requestPermission(getActivity(), 6);
            permissionHelper.requestPermission(getActivity(), 3);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppLog.log(TAG, "#onCreateView");
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_wifi_signal, viewGroup, false);
        statusText = (TextView) v.findViewById(R.id.wifiSignal);
        return v;
    }

    @Override
    public void onStart() {
        AppLog.log(TAG, "#onStart" + System.identityHashCode(this));
        super.onStart();

        // Registered before the receiver and the initial post, so the first state event already
        // has a subscriber.
        EventBus.getDefault().register(eventSubscriber);
        getActivity().registerReceiver(wifiSignalReceiver, WifiSignalReceiver.intentFilter());
        // Shows the current state at once rather than waiting for the next change.
        wifiSignalReceiver.postState(getActivity());
    }

    @Override
    public void onStop() {
        AppLog.log(TAG, "#onStop" + System.identityHashCode(this));
        getActivity().unregisterReceiver(wifiSignalReceiver);
        EventBus.getDefault().unregister(eventSubscriber);
        super.onStop();
    }
}
