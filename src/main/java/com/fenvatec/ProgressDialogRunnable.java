package com.fenvatec;

import android.app.ProgressDialog;

/**
 * Shows the loading dialog on the UI thread and keeps it in the activity's progressDialog.
 */
final class ProgressDialogRunnable implements Runnable {

    private final SettingsActivity activity;

    ProgressDialogRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        synchronized (activity) {
            if (activity.progressDialog == null) {
                activity.progressDialog = ProgressDialog.show(activity, null,
                        activity.getString(R.string.loading), true, false);
            }
        }
    }
}
