package com.fenvatec;

import android.preference.Preference;

/**
 * Stands for a preference that only the full version offers: a click offers the purchase.
 */
final class FullVersionRequiredListener implements Preference.OnPreferenceClickListener {

    private final SettingsActivity activity;

    FullVersionRequiredListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showFullVersionDialog();
        return true;
    }
}
