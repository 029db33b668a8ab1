/*
 * Bridges the framework preference-change callback to saveSharedPreferences, using a one-element
 * list.
 */
package com.fenvatec.core.preferences;

import java.util.Collections;

/**
 * Stores a changed value in the agent's own preferences file and accepts it.
 */
final class PreferenceChangeListener implements android.preference.Preference.OnPreferenceChangeListener {

    private final AgentSettingsFragment fragment;

    PreferenceChangeListener(AgentSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
        // The new value keeps the widget's type, such as Boolean from a checkbox. A type that
        // saveSharedPreferences has no branch for is not written.
        Preference.saveSharedPreferences(
                Collections.singletonList(new Preference(preference.getKey(), newValue)),
                fragment.getPrefs());
        return true;
    }
}
