package com.fenvatec;

import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;

final class ConnectionLifecycleListener
	extends ConnectionLifecycleCallback
{

	ConnectionLifecycleListener(AggregateSettingsActivity aggregatesettingsactivity)
	{
		activity = aggregatesettingsactivity;
	}

	public final void onConnectionInitiated(String s, ConnectionInfo connectioninfo)
	{
		Log.d("AggregateSettingsActivity", (new StringBuilder()).append("onConnectionInitiated ").append(s).toString());
		Nearby.Connections.acceptConnection(activity.apiClient, s, activity.payloadCallback);
	}

	public final void onConnectionResult(String s, ConnectionResolution connectionresolution)
	{
		Log.d("AggregateSettingsActivity", (new StringBuilder("onConnectionResult ")).append(s).append(" ").append(connectionresolution.getStatus().getStatusMessage()).toString());
		switch(connectionresolution.getStatus().getStatusCode())
		{
		default:
			return;

		case 0:
			activity.connectedEndpointId = s;
			if(!activity.scanResults.isEmpty())
				activity.sendScanResults();
			break;

		case 8004:
			activity.handleFailure();
			break;
		}
	}

	public final void onDisconnected(String s)
	{
		Log.d("AggregateSettingsActivity", (new StringBuilder("onDisconnected ")).append(s).toString());
	}

	private AggregateSettingsActivity activity;
}
