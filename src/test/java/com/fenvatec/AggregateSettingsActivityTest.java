/*
 * Robolectric tests for AggregateSettingsActivity, which sends the Wi-Fi networks in range to a
 * nearby device over Nearby Connections. device() installs a Play services package, sets two scan
 * results and creates a Peer that advertises and answers the connection as told. start() builds
 * the activity and drains the main looper so the whole exchange finishes. assertToast() then
 * checks the last toast and whether the activity is finishing. Each test differs only in the
 * peer's answer or the Wi-Fi state.
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AggregateSettingsActivityTest {

    @Test
    public void sendsTheNetworksInRangeToTheNearbyDevice() throws Exception {
        // The peer must exist, and be advertising, before the activity starts discovery.
        Peer peer = device(Peer.ACCEPT);
        Intent intent = new Intent("com.fenvatec.action.AGGREGATE_SETTINGS");
        // The custom action resolves through the manifest to this activity.
        assertEquals(AggregateSettingsActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity activity = start(intent);
        // The peer keeps the payload as UTF-8 text, and here it must be a JSON array; a null
        // payload would make the constructor throw.
        JSONArray networks = new JSONArray(peer.received);
        // The entries follow the scan results' order: "home" at -50 first, then "office" at -70.
        assertEquals(2, networks.length());
        assertEquals("home", networks.getJSONObject(0).getString("ssid"));
        assertEquals(-70, networks.getJSONObject(1).getInt("level"));
        // On success the activity shows the sent toast and finishes.
        assertToast(R.string.aggregate_sent, activity, true);
    }

    @Test
    public void aRejectedConnectionEndsInFailure() {
        device(Peer.REJECT);
        // A rejected connection ends in the general error toast, and the activity still finishes.
        assertToast(R.string.aggregate_error, start(null), true);
    }

    @Test
    public void aFailedDiscoveryEndsInFailure() {
        Peer peer = device(Peer.ACCEPT);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setWifiEnabled(false);
        assertToast(R.string.aggregate_error, start(null), true);
        // Still null, because the peer's payload callback never ran.
        assertEquals(null, peer.received);
    }

    @Test
    public void aFailedTransferShowsTheSendError() {
        device(Peer.HANG_UP);
        // When the peer drops the link after connecting, the send error is shown and the activity
        // stays open.
        assertToast(R.string.aggregate_send_error, start(null), false);
    }

    private static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(AggregateSettingsActivity.class, intent)
                .setup().get();
        // Drains posted callbacks so connection, transfer and toast all happen before the test
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertToast(int text, Activity activity, boolean finished) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
        // A true value means the activity called finish().
        assertEquals(finished, activity.isFinishing());
    }

    /**
     * Sets the device up as the job needs it (Play services installed, two Wi-Fi networks in
     * range) with a device nearby that advertises the app's service and answers as told.
     */
    static Peer device(int answer) {
        // Also used outside this class, so it sets up everything on the shared Application rather
        // than on a test instance.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // Installing a package named "com.google.android.gms" lets the app's check for Play
        // services succeed.
        shadowOf(app.getPackageManager()).installPackage(services);
        // Two networks at -50 and -70, in the order the tests expect them back.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Arrays.asList(network("home", "00:11:22:33:44:55", -50),
                        network("office", "66:77:88:99:aa:bb", -70)));
        Peer peer = new Peer(app, answer);
        // Runs the client's connect callback so the peer is advertising before the function
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return peer;
    }

    private static ScanResult network(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        // Both networks carry the same capabilities string.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    /** The nearby device: accepts and keeps the payload, rejects, or hangs up once connected. */
    static final class Peer extends ConnectionLifecycleCallback
            implements GoogleApiClient.ConnectionCallbacks {
        /**
         * The answer codes accepted by device() and the constructor.
         */
        static final int ACCEPT = 0, REJECT = 1, HANG_UP = 2;

        final GoogleApiClient client;
        final int answer;
        /**
         * Stays null until a payload arrives, so tests can tell when nothing was sent.
         */
        String received;

        Peer(Context context, int answer) {
            this.answer = answer;
            client = new GoogleApiClient.Builder(context).addApi(Nearby.CONNECTIONS_API)
                    .addConnectionCallbacks(this).build();
            // The connection finishes asynchronously, and onConnected then starts advertising.
            client.connect();
        }

        @Override
        public void onConnected(Bundle hint) {
            // Advertises as "Tablet" with service id "com.fenvatec" and P2P_CLUSTER, which the
            // activity's discovery has to match to find this peer.
            Nearby.Connections.startAdvertising(client, "Tablet", "com.fenvatec", this,
                    new AdvertisingOptions(Strategy.P2P_CLUSTER));
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionInitiated(String endpointId, ConnectionInfo info) {
            // REJECT turns the request down and no payload callback is registered.
            if (answer == REJECT) {
                Nearby.Connections.rejectConnection(client, endpointId);
                return;
            }
            Nearby.Connections.acceptConnection(client, endpointId, new PayloadCallback() {
                @Override
                public void onPayloadReceived(String endpointId, Payload payload) {
                    // The bytes payload is decoded as UTF-8 text, and a later payload would
                    // replace the earlier one.
                    received = new String(payload.asBytes(), StandardCharsets.UTF_8);
                }

                @Override
                public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate u) {
                }
            });
        }

        @Override
        public void onConnectionResult(String endpointId, ConnectionResolution resolution) {
            // HANG_UP disconnects the whole client once the connection result arrives, so the
            // activity's transfer fails.
            if (answer == HANG_UP) {
                client.disconnect();
            }
        }

        @Override
        public void onDisconnected(String endpointId) {
        }
    }
}
