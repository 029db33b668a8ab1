/*
 * Relays the outcome of a Play services API call to AggregateSettingsActivity, calling its
 * handleFailure only when the returned Status is unsuccessful; successful results are ignored.
 */
package com.fenvatec;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class ApiFailureCallback
	implements ResultCallback<Status>
{

	ApiFailureCallback(AggregateSettingsActivity activity)
	{
		this.activity = activity;
	}

	public final void onResult(@NonNull Status result)
	{
		if(!result.isSuccess())
			activity.handleFailure();
	}

	private AggregateSettingsActivity activity;
}
