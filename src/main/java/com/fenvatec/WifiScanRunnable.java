/*
 * Appends the Wi-Fi manager's latest scan results to the activity's scanResults list, and sends
 * them at once if an endpoint is connected.
 */
package com.fenvatec;

import android.net.wifi.WifiManager;

final class WifiScanRunnable
	implements Runnable
{

	WifiScanRunnable(AggregateSettingsActivity activity, WifiManager wifiManager)
	{
		this.activity = activity;
		this.wifiManager = wifiManager;
	}

	public final void run()
	{
		activity.scanResults.addAll(wifiManager.getScanResults());
		// Otherwise the results stay queued until ConnectionLifecycleListener sends them after a
		// successful connection.
		if(activity.connectedEndpointId != null)
			activity.sendScanResults();
	}

	private AggregateSettingsActivity activity;
	private WifiManager wifiManager;
}
