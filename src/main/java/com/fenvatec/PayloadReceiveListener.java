package com.fenvatec;

import android.widget.Toast;

import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

final class PayloadReceiveListener
	extends PayloadCallback
{

	PayloadReceiveListener(AggregateSettingsActivity aggregatesettingsactivity)
	{
		activity = aggregatesettingsactivity;
	}

	public final void onPayloadReceived(String s, Payload payload)
	{
	}

	public final void onPayloadTransferUpdate(String s, PayloadTransferUpdate payloadtransferupdate)
	{
		// 1 = success, 2 = failure
		if(payloadtransferupdate.getStatus() == 1)
			activity.onScanResultsSent();
		else
		if(payloadtransferupdate.getStatus() == 2)
			Toast.makeText(activity, R.string.aggregate_send_error, 0).show();
	}

	private AggregateSettingsActivity activity;
}
