package com.fenvatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.Strategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the Wi-Fi networks in range (SSID, BSSID, signal level, capabilities of each) to a nearby
 * device over Nearby Connections, then finishes.
 */
public class AggregateSettingsActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    GoogleApiClient apiClient;
    PayloadCallback payloadCallback;
    String connectedEndpointId;
    final List<ScanResult> scanResults = new ArrayList<ScanResult>();

    private WifiManager wifiManager;
    private boolean scanPending;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            scanPending = false;
            runOnUiThread(new WifiScanRunnable(AggregateSettingsActivity.this, wifiManager));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aggregate_settings);

        payloadCallback = new PayloadReceiveListener(this);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Nearby.CONNECTIONS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        scanPending = true;
        wifiManager.startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        connectedEndpointId = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (scanPending) {
            unregisterReceiver(scanReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Nearby.Connections.startDiscovery(apiClient, getPackageName(),
                new EndpointDiscoveryListener(this), new DiscoveryOptions(Strategy.P2P_CLUSTER))
                .setResultCallback(new ApiFailureCallback(this));
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        handleFailure();
    }

    void requestConnection(String endpointId) {
        Nearby.Connections.requestConnection(apiClient, Build.MODEL, endpointId,
                new ConnectionLifecycleListener(this))
                .setResultCallback(new ConnectionRequestFailureCallback(this));
    }

    /** Sends the scan results to the connected device as one JSON array of networks. */
    void sendScanResults() {
        JSONArray networks = new JSONArray();
        for (ScanResult result : scanResults) {
            Map<String, Object> network = new HashMap<String, Object>();
            network.put("ssid", result.SSID);
            network.put("bssid", result.BSSID);
            network.put("level", result.level);
            network.put("capabilities", result.capabilities);
            networks.put(new JSONObject(network));
        }
        Nearby.Connections.sendPayload(apiClient, connectedEndpointId,
                Payload.fromBytes(networks.toString().getBytes(StandardCharsets.UTF_8)));
    }

    void onScanResultsSent() {
        Toast.makeText(this, R.string.aggregate_sent, Toast.LENGTH_SHORT).show();
        finish();
    }

    void handleFailure() {
        Toast.makeText(this, R.string.aggregate_error, Toast.LENGTH_LONG).show();
        finish();
    }
}
