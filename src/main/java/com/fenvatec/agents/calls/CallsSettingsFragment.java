/*
 * Builds the calls agent's settings screen. It inflates the calls preference XML, points the
 * contacts preference at a synonyms list over the contacts content source, and sets the
 * speakerphone checkbox from stored settings.
 */
package com.fenvatec.agents.calls;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.fenvatec.R;
import com.fenvatec.SynonymsListActivity;
import com.fenvatec.core.preferences.AgentSettingsFragment;

public class CallsSettingsFragment extends AgentSettingsFragment {

	@Override
	protected void addPreferences(Context context) {

		addPreferencesFromResource(R.xml.calls_preferences);

		Intent intent = SynonymsListActivity.createIntent(
				context,
				getString(R.string.calls_pref_title_contacts),
				"com.fenvatec.content.contacts", "phones", "display_name");

		findPreference("contacts").setIntent(intent);

		CheckBoxPreference sp = (CheckBoxPreference) findPreference("calls_speakerphone");
		// The checked state comes from the agent-named preferences file returned by getPrefs, and
		// it defaults to false when nothing is stored there.
		sp.setChecked(getPrefs().getBoolean("calls_speakerphone", false));
	}

}
