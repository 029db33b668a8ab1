/*
 * Launches a given intent from a preference click so that its result comes back to the fragment.
 */
package com.fenvatec.core.preferences;

import android.content.Intent;
import android.preference.Preference;

/**
 * Starts the intent for a result with the given request code.
 */
final class ResultClickListener implements Preference.OnPreferenceClickListener {

    private final AgentSettingsFragment fragment;
    private final Intent intent;
    private final int requestCode;

    ResultClickListener(AgentSettingsFragment fragment, Intent intent, int requestCode) {
        this.fragment = fragment;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The result reaches the fragment's onActivityResult with this requestCode, which tells it
        // apart from other launches such as request 1000.
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }
}
