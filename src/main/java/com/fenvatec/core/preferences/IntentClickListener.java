package com.fenvatec.core.preferences;

import android.content.Intent;
import android.preference.Preference;

/**
 * Lets the user pick one of the activities that handle the intent; the fragment saves the pick
 * under key when the result (request 1000) comes back.
 */
final class IntentClickListener implements Preference.OnPreferenceClickListener {

    private final AgentSettingsFragment fragment;
    private final Intent intent;
    private final String key;

    IntentClickListener(AgentSettingsFragment fragment, Intent intent, String key) {
        this.fragment = fragment;
        this.intent = intent;
        this.key = key;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.pickerKey = key;
        Intent picker = new Intent(Intent.ACTION_PICK_ACTIVITY).putExtra(Intent.EXTRA_INTENT, intent);
        fragment.startActivityForResult(picker, 1000);
        return true;
    }
}
