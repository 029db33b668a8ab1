/*
 * Connects AggregateSettingsActivity to the first Nearby endpoint it discovers, and clears the
 * stored endpoint when one is lost.
 */
package com.fenvatec;

import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;

final class EndpointDiscoveryListener extends EndpointDiscoveryCallback {

	EndpointDiscoveryListener(AggregateSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
		Log.d("AggregateSettingsActivity", "onEndpointFound " + endpointId);
		// Discovery stops before the connection request, so later endpoints are not reported while
		// this connection is being set up.
		Nearby.Connections.stopDiscovery(activity.apiClient);
		activity.requestConnection(endpointId);
	}

	@Override
	public final void onEndpointLost(String endpointId) {
		Log.d("AggregateSettingsActivity", "onEndpointLost " + endpointId);
		// With connectedEndpointId cleared, WifiScanRunnable keeps new results queued instead of
		// sending them.
		activity.connectedEndpointId = null;
	}

	private AggregateSettingsActivity activity;
}
