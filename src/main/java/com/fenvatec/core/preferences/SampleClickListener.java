/*
 * Runs a sample phrase's intent directly when its preference row is tapped.
 */
package com.fenvatec.core.preferences;

import android.content.Intent;
import android.preference.Preference;

/**
 * Starts the intent of a sample phrase.
 */
final class SampleClickListener implements Preference.OnPreferenceClickListener {

    private final AgentSettingsFragment fragment;
    private final Intent intent;

    SampleClickListener(AgentSettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A plain startActivity, so no result comes back; returning true marks the click as
        // handled.
        fragment.startActivity(intent);
        return true;
    }
}
