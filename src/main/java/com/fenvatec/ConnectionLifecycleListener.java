/*
 * Handles Nearby Connections lifecycle events for AggregateSettingsActivity. Every initiated
 * connection is accepted at once, with the activity's payloadCallback receiving its transfers.
 * Status code 0 records the endpoint as connected and sends any queued Wi-Fi scan results, code
 * 8004 goes to handleFailure, and other codes are ignored.
 */
package com.fenvatec;

import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;

final class ConnectionLifecycleListener
	extends ConnectionLifecycleCallback
{

	ConnectionLifecycleListener(AggregateSettingsActivity activity)
	{
		this.activity = activity;
	}

	public final void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo)
	{
		Log.d("AggregateSettingsActivity", "onConnectionInitiated " + endpointId);
		Nearby.Connections.acceptConnection(activity.apiClient, endpointId, activity.payloadCallback);
	}

	public final void onConnectionResult(String endpointId, ConnectionResolution resolution)
	{
		Log.d("AggregateSettingsActivity", "onConnectionResult " + endpointId + " " + resolution.getStatus().getStatusMessage());
		switch(resolution.getStatus().getStatusCode())
		{
		default:
			return;

		case 0:
			activity.connectedEndpointId = endpointId;
			// Scan results gathered while no endpoint was set wait in scanResults, because
			// WifiScanRunnable sends only when connectedEndpointId is set; this sends that
			// backlog.
			if(!activity.scanResults.isEmpty())
				activity.sendScanResults();
			break;

		case 8004:
			activity.handleFailure();
			break;
		}
	}

	public final void onDisconnected(String endpointId)
	{
		Log.d("AggregateSettingsActivity", "onDisconnected " + endpointId);
	}

	private AggregateSettingsActivity activity;
}
