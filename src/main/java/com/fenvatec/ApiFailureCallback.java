package com.fenvatec;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class ApiFailureCallback
	implements ResultCallback
{

	ApiFailureCallback(AggregateSettingsActivity aggregatesettingsactivity)
	{
		activity = aggregatesettingsactivity;
	}

	public final void onResult(@NonNull Result result)
	{
		if(!((Status) result).isSuccess())
			activity.handleFailure();
	}

	private AggregateSettingsActivity activity;
}
