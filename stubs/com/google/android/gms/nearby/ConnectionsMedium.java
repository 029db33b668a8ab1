// Stand-in for Google Play services' Nearby Connections (see README): an in-memory medium in this
// process. Each connected GoogleApiClient is one device on it, so a test advertises a nearby
// device with a client of its own. Discovery finds the devices advertising the same service id
// with the same strategy; a connection is made once both sides accept it, and fails with 8004
// when either rejects it. A payload goes to the peer, and both sides are told transfer status 1
// (success), or the sender 2 (failure) when the connection is gone. Advertising and discovery
// fail while the device's Wi-Fi is off. Callbacks arrive on the main thread.
package com.google.android.gms.nearby;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.Connections;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

final class ConnectionsMedium implements Connections {

    private static final Status RADIO_OFF = new Status(8007, "STATUS_RADIO_ERROR");
    private static final Status REJECTED = new Status(8004, "STATUS_CONNECTION_REJECTED");
    private static final Status UNKNOWN = new Status(8011, "STATUS_ENDPOINT_UNKNOWN");

    private static final class Endpoint {
        final GoogleApiClient client;
        final String id;
        String advertised, discovered;
        Strategy advertisingStrategy, discoveryStrategy;
        ConnectionLifecycleCallback advertisingCallback;
        EndpointDiscoveryCallback discoveryCallback;
        final Map<String, Link> links = new HashMap<String, Link>();

        Endpoint(GoogleApiClient client, String id) {
            this.client = client;
            this.id = id;
        }
    }

    /** One side of a connection: its callbacks and its answer. */
    private static final class Link {
        final ConnectionLifecycleCallback callback;
        PayloadCallback payloads;
        boolean accepted, rejected, connected;

        Link(ConnectionLifecycleCallback callback) {
            this.callback = callback;
        }
    }

    /** The devices on the medium; a new application (a new test's process) starts with none. */
    private final Map<GoogleApiClient, Endpoint> endpoints =
            new IdentityHashMap<GoogleApiClient, Endpoint>();
    private Context app;
    private int lastId;

    private Map<GoogleApiClient, Endpoint> medium(GoogleApiClient client) {
        Context context = client.getContext().getApplicationContext();
        if (context != app) {
            app = context;
            endpoints.clear();
        }
        return endpoints;
    }

    private Endpoint endpoint(GoogleApiClient client) {
        Endpoint endpoint = medium(client).get(client);
        if (endpoint == null) {
            endpoint = new Endpoint(client, String.format("%04X", ++lastId));
            medium(client).put(client, endpoint);
        }
        return endpoint;
    }

    /** The device with that id in the client's medium, while its own client is connected. */
    private Endpoint find(GoogleApiClient client, String id) {
        for (Endpoint endpoint : medium(client).values()) {
            if (endpoint.id.equals(id) && endpoint.client.isConnected()) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Only Wi-Fi is looked at, so Bluetooth being on never lets advertising or discovery start,
     * though the real service can also work over Bluetooth.
     */
    private static boolean radioOn(GoogleApiClient client) {
        WifiManager wifi = (WifiManager) client.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public PendingResult<StartAdvertisingResult> startAdvertising(GoogleApiClient client,
            String name, String serviceId, ConnectionLifecycleCallback callback,
            AdvertisingOptions options) {
        // The name is never stored, so discoverers and peers get empty endpoint info where the
        // real service hands them the endpoint name; a repeat call while already advertising
        // replaces the service id, strategy and callback and succeeds, unlike the real service,
        // which answers STATUS_ALREADY_ADVERTISING.
        final Status status = radioOn(client) ? Status.SUCCESS : RADIO_OFF;
        if (status.isSuccess()) {
            Endpoint self = endpoint(client);
            self.advertised = serviceId;
            self.advertisingStrategy = options.getStrategy();
            self.advertisingCallback = callback;
            for (Endpoint seeker : medium(client).values()) {
                found(seeker, self);
            }
        }
        return new PendingResult<StartAdvertisingResult>(new StartAdvertisingResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<Status> startDiscovery(GoogleApiClient client, String serviceId,
            EndpointDiscoveryCallback callback, DiscoveryOptions options) {
        if (!radioOn(client)) {
            return new PendingResult<Status>(RADIO_OFF);
        }
        // A repeat call while already discovering replaces the earlier service id, strategy and
        // callback and succeeds; the real service answers STATUS_ALREADY_DISCOVERING instead.
        Endpoint self = endpoint(client);
        self.discovered = serviceId;
        self.discoveryStrategy = options.getStrategy();
        self.discoveryCallback = callback;
        for (Endpoint advertiser : medium(client).values()) {
            found(self, advertiser);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** Tells the seeker of the advertiser when it discovers what that one advertises. */
    private void found(final Endpoint seeker, final Endpoint advertiser) {
        final EndpointDiscoveryCallback callback = seeker.discoveryCallback;
        // No onEndpointLost is ever sent here, even after the advertiser's client disconnects,
        // unlike the real service, which reports endpoints that go away.
        if (seeker == advertiser || callback == null || advertiser.advertised == null
                || !advertiser.advertised.equals(seeker.discovered)
                || advertiser.advertisingStrategy != seeker.discoveryStrategy
                || !seeker.client.isConnected() || !advertiser.client.isConnected()) {
            return;
        }
        post(() -> {
            if (seeker.discoveryCallback == callback) {
                callback.onEndpointFound(advertiser.id, new DiscoveredEndpointInfo());
            }
        });
    }

    @Override
    public void stopDiscovery(GoogleApiClient client) {
        Endpoint self = endpoint(client);
        self.discovered = null;
        self.discoveryCallback = null;
    }

    @Override
    public PendingResult<Status> requestConnection(GoogleApiClient client, String name,
            String endpointId, final ConnectionLifecycleCallback callback) {
        final Endpoint self = endpoint(client), peer = find(client, endpointId);
        if (peer == null || peer.advertisingCallback == null) {
            return new PendingResult<Status>(UNKNOWN);
        }
        final ConnectionLifecycleCallback peerCallback = peer.advertisingCallback;
        // An earlier link to the same peer, pending or connected, is overwritten without error,
        // where the real service reports STATUS_ALREADY_CONNECTED_TO_ENDPOINT; the caller's name
        // is dropped as well.
        self.links.put(peer.id, new Link(callback));
        peer.links.put(self.id, new Link(peerCallback));
        post(() -> {
            callback.onConnectionInitiated(peer.id, new ConnectionInfo());
            peerCallback.onConnectionInitiated(self.id, new ConnectionInfo());
        });
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> acceptConnection(GoogleApiClient client, String endpointId,
            PayloadCallback callback) {
        Link link = endpoint(client).links.get(endpointId);
        if (link == null) {
            return new PendingResult<Status>(UNKNOWN);
        }
        link.payloads = callback;
        link.accepted = true;
        answered(endpoint(client), endpointId);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> rejectConnection(GoogleApiClient client, String endpointId) {
        Link link = endpoint(client).links.get(endpointId);
        if (link == null) {
            return new PendingResult<Status>(UNKNOWN);
        }
        link.rejected = true;
        answered(endpoint(client), endpointId);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    /** Once both sides accepted, or either rejected, tells both the result. */
    private void answered(final Endpoint self, String peerId) {
        final Endpoint peer = find(self.client, peerId);
        final Link mine = self.links.get(peerId), theirs = peer == null ? null : peer.links.get(self.id);
        if (theirs == null) {
            return;
        }
        boolean rejected = mine.rejected || theirs.rejected;
        if (!rejected && !(mine.accepted && theirs.accepted)) {
            return;
        }
        final Status status = rejected ? REJECTED : Status.SUCCESS;
        mine.connected = theirs.connected = !rejected;
        if (rejected) {
            self.links.remove(peer.id);
            peer.links.remove(self.id);
        }
        post(() -> {
            mine.callback.onConnectionResult(peer.id, new ConnectionResolution(status));
            theirs.callback.onConnectionResult(self.id, new ConnectionResolution(status));
        });
    }

    @Override
    public PendingResult<Status> sendPayload(GoogleApiClient client, final String endpointId,
            final Payload payload) {
        final Endpoint self = endpoint(client);
        final Link mine = self.links.get(endpointId);
        if (mine == null || mine.payloads == null) {
            return new PendingResult<Status>(UNKNOWN);
        }
        post(() -> {
            Endpoint peer = find(self.client, endpointId);
            Link theirs = peer == null ? null : peer.links.get(self.id);
            // A peer that is gone or whose client disconnected only shows up as this FAILURE
            // update; onDisconnected is never called in this stub, while the real service calls it
            // when a connection drops.
            if (!mine.connected || theirs == null || !theirs.connected) {
                mine.payloads.onPayloadTransferUpdate(endpointId,
                        new PayloadTransferUpdate(PayloadTransferUpdate.FAILURE));
                return;
            }
            theirs.payloads.onPayloadReceived(self.id, payload);
            theirs.payloads.onPayloadTransferUpdate(self.id,
                    new PayloadTransferUpdate(PayloadTransferUpdate.SUCCESS));
            mine.payloads.onPayloadTransferUpdate(endpointId,
                    new PayloadTransferUpdate(PayloadTransferUpdate.SUCCESS));
        });
        return new PendingResult<Status>(Status.SUCCESS);
    }
}
