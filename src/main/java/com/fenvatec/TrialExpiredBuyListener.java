package com.fenvatec;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the full version's page in the app store (the limited edition sells no purchase).
 */
final class TrialExpiredBuyListener implements DialogInterface.OnClickListener {

    private final SettingsActivity activity;

    TrialExpiredBuyListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.full_version_url))));
    }
}
