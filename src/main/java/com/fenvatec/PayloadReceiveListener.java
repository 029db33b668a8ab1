/*
 * Tracks outgoing payload transfers for AggregateSettingsActivity: a finished transfer calls
 * onScanResultsSent, and a failed one shows a short error toast.
 */
package com.fenvatec;

import android.widget.Toast;

import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

final class PayloadReceiveListener
	extends PayloadCallback
{

	PayloadReceiveListener(AggregateSettingsActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Received payloads are not processed.
	 */
	public final void onPayloadReceived(String endpointId, Payload payload)
	{
	}

	public final void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update)
	{
		// Updates whose status is neither SUCCESS nor FAILURE, such as in-progress reports, do
		// nothing.
		if(update.getStatus() == PayloadTransferUpdate.SUCCESS)
			activity.onScanResultsSent();
		else
		if(update.getStatus() == PayloadTransferUpdate.FAILURE)
			Toast.makeText(activity, R.string.aggregate_send_error, Toast.LENGTH_SHORT).show();
	}

	private AggregateSettingsActivity activity;
}
