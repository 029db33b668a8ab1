package com.fenvatec;

import android.content.DialogInterface;

/**
 * Starts the purchase of the full version from the full-version dialog.
 */
final class FullVersionDialogListener implements DialogInterface.OnClickListener {

    private final SettingsActivity activity;

    FullVersionDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchPurchaseFlow();
    }
}
