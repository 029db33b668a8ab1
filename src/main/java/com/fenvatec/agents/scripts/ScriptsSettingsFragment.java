/*
 * Settings screen for the scripts agent that fills itself from the scripts_preferences XML
 * resource.
 */
package com.fenvatec.agents.scripts;

import android.content.Context;

import com.fenvatec.R;
import com.fenvatec.core.preferences.AgentSettingsFragment;

public class ScriptsSettingsFragment extends AgentSettingsFragment {

    @Override
    protected void addPreferences(Context context) {
        addPreferencesFromResource(R.xml.scripts_preferences);
    }

}
