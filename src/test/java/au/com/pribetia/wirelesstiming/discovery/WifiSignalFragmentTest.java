/*
 * Checks the main screen's Wi-Fi line. After the app starts, the test gives Robolectric's
 * WifiManager a connection named "Club" at -50 dBm and its ConnectivityManager an active Wi-Fi
 * network. It then sends RSSI_CHANGED_ACTION so the screen rereads them.
 */
package au.com.pribetia.wirelesstiming.discovery;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import au.com.pribetia.wirelesstiming.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi status line of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiSignalFragmentTest {

    private AppHarness h;

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void showsTheWifiNetworkAndItsSignal() throws Exception {
        h = new AppHarness(System.out).start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Club");
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) h.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The active network is marked CONNECTED and TYPE_WIFI alongside the Wi-Fi info, as a
        // phone joined to that network reports.
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        h.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Only the prefix is checked, so the wording of the signal after it may vary; polling
        // allows for the broadcast being handled asynchronously.
        assertTrue(h.waitUntil(() -> h.text("wifiSignal").startsWith("Wi-Fi Club: signal "), 5000));
    }
}
