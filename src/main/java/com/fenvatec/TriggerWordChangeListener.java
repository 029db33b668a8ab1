package com.fenvatec;

import android.preference.Preference;
import android.widget.Toast;

/**
 * Accepts a new trigger word and shows it as the summary; a blank word is refused.
 */
final class TriggerWordChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsActivity activity;

    TriggerWordChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue == null || newValue.toString().trim().isEmpty()) {
            Toast.makeText(activity, R.string.trigger_word_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        preference.setSummary(newValue.toString());
        return true;
    }
}
