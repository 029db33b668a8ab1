package com.fenvatec;

import android.preference.Preference;

/**
 * Starts the purchase of the full version from the buy link.
 */
final class BuyFullVersionClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsActivity activity;

    BuyFullVersionClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.launchPurchaseFlow();
        return true;
    }
}
