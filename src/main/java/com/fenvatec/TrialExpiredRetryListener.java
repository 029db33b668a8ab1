package com.fenvatec;

import android.content.DialogInterface;

/**
 * Starts the purchase of the full version from the trial-expired dialog.
 */
final class TrialExpiredRetryListener implements DialogInterface.OnClickListener {

    private final SettingsActivity activity;

    TrialExpiredRetryListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchPurchaseFlow();
    }
}
