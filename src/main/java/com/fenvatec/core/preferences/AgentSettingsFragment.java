/*
 * Base settings screen for one agent, configured by its fragment arguments. It puts a master
 * on/off switch in the action bar and builds the list in a fixed order: subclass preferences from
 * addPreferences, then the shared agent XML, then the sample entries, and finally
 * updateEnabledState matches every top-level item to the switch. The bind helpers attach listeners
 * that launch intents or a package chooser. A picked activity is stored as a flattened component
 * name under pickerKey in the agent's own SharedPreferences file.
 */
package com.fenvatec.core.preferences;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.widget.Switch;

import com.fenvatec.core.LayoutResources;
import com.fenvatec.core.XmlResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentSettingsFragment extends PreferenceFragment {

	private MasterSwitchController switchController;

	private String agentName;
	private String enabledPref;
	private String title;
	private int icon;

	private ArrayList<String> samples;
	/**
	 * This list is paired by index with samples and must have at least as many entries.
	 */
	private ArrayList<Intent> sampleIntents;

	/**
	 * This is the key under which saveComponent summarizes and stores the chosen component, so it
	 * must be set before a picker result arrives.
	 */
	String pickerKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here. Missing keys leave icon at 0, the strings null and the
		// lists null, and a null samples list fails later in addSampleItems.
		Bundle b = getArguments();
		agentName = b.getString("agent");
		enabledPref = b.getString("enabled_pref");
		title = b.getString("title");
		icon = b.getInt("icon");
		samples = b.getStringArrayList("samples");
		sampleIntents = b.getParcelableArrayList("samples_intents");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		ActionBar actionBar = activity.getActionBar();

		Switch sw = new Switch(activity);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(sw, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		// An icon of 0 means none was passed, so the action bar keeps its default icon.
		if (icon != 0) {
			actionBar.setIcon(icon);
		}
		actionBar.setTitle(title);

		switchController = new MasterSwitchController(enabledPref, activity, sw);
		switchController
				.setListener(new MasterSwitchListener(this));

		String helpUrl = "file:///android_asset/help/" + agentName + ".html";
		Intent helpIntent = new Intent(activity, HelpActivity.class)
				.setData(Uri.parse(helpUrl)).putExtra("title", title);

		// Subclass preferences come first and appear above the shared entries. The "help" and
		// "samples" keys exist only after the shared XML is added on the next line.
		addPreferences(activity);

		addPreferencesFromResource(XmlResources.agent_preferences);
		findPreference("help").setIntent(helpIntent);

		addSampleItems();

		// This runs last so that it also reaches every preference added above.
		updateEnabledState();
	}

	private void addSampleItems() {
		PreferenceCategory category = ((PreferenceCategory) findPreference("samples"));

		for (int i = 0; i < samples.size(); i++) {
			String label = samples.get(i);
			Intent intent = sampleIntents.get(i);

			Preference preference = new Preference(getActivity());
			preference.setLayoutResource(LayoutResources.sample_layout);
			preference.setTitle(label);
			preference.setOnPreferenceClickListener(new SampleClickListener(
					this, intent));
			category.addPreference(preference);
		}
	}

	/**
	 * Only the screen's top-level items are visited. The null-listener check keeps repeated calls
	 * from stacking or replacing change listeners, and items without a key get none.
	 */
	final void updateEnabledState() {

		int count = getPreferenceScreen().getPreferenceCount();
		for (int i = 0; i < count; i++) {
			Preference pref = getPreferenceScreen().getPreference(i);

			pref.setEnabled(switchController.isEnabled());
			if (pref.getKey() != null
					&& pref.getOnPreferenceChangeListener() == null)
				pref.setOnPreferenceChangeListener(new PreferenceChangeListener(
												   this));
		}
	}

	protected void addPreferences(Context context) {

	}

	/**
	 * Each agent gets its own private file named after the agent, so equal keys in different
	 * agents do not collide.
	 */
	public final SharedPreferences getPrefs() {
		return getActivity().getSharedPreferences(agentName, Context.MODE_PRIVATE);
	}


	/**
	 * Returns the app label of the component stored under pref and shows it as the summary. It
	 * returns null when nothing is stored or the activity is no longer installed.
	 */
	private String summarizeSavedApp(String pref) {
		Preference p = findPreference(pref);
		PackageManager pm = getActivity().getPackageManager();
		String cs = getPrefs().getString(pref, null);
		String name = null;
		if (cs != null) {
			ComponentName cn = ComponentName.unflattenFromString(cs);
			try {
				ActivityInfo ai = pm.getActivityInfo(cn, 0);
				if (ai != null) {
					name = (String) ai.applicationInfo.loadLabel(pm);
					p.setSummary(name);
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				;
			}
		}
		return name;
	}

	protected final void bindIntentPreference(String key, String missing_summary,
											  Intent intent) {

		Preference p = findPreference(key);
		PackageManager pm = getActivity().getPackageManager();

		String cs = summarizeSavedApp(key);

		// The preference stays usable if any activity handles the intent or an app was saved
		// earlier. Only when both are absent is it disabled and given the missing summary.
		if (pm.queryIntentActivities(intent, 0).isEmpty() && cs == null) {
			p.setSummary(missing_summary);
			p.setEnabled(false);

		} else {
			p.setEnabled(true);
			p.setOnPreferenceClickListener(
											 new IntentClickListener(this,
											 intent,
											 key));
		}

	}

	protected final void bindIntentFallback(String key, String missing_summary,
			Intent intent, String[] fallbacks) {
		Preference p = findPreference(key);
		PackageManager pm = getActivity().getPackageManager();

		summarizeSavedApp(key);

		List<ResolveInfo> intents = pm.queryIntentActivities(intent, 0);
		List<String> packages = new ArrayList<String>();

		if (intents != null) {
			for (ResolveInfo i : intents) {
				packages.add(i.activityInfo.packageName);
			}
		}

		if (fallbacks != null) {
			// Fallbacks go after the resolved packages, so the list may hold duplicates.
			packages.addAll(Arrays.asList(fallbacks));
		}

		p.setEnabled(true);
		bindPackagePreference(key, missing_summary, packages.toArray(new String[packages.size()]));

	}

	protected final void bindPackagePreference(String key, String missing_summary,
			String[] packages) {

		summarizeSavedApp(key);
		PackageChooserFragment pcf = new PackageChooserFragment(this);
		Bundle b = new Bundle();
		b.putStringArray("packages", packages);
		pcf.setArguments(b);

		Preference p = findPreference(key);
		PackageManager pm = getActivity().getPackageManager();

		boolean has_apps = false;

		// One package with a launch intent is enough to attach the chooser.
		for (String pkg : packages) {
			if (pm.getLaunchIntentForPackage(pkg) != null) {
				has_apps = true;
				break;
			}
		}

		// With no launchable package the preference gets the missing summary but no click
		// listener, and its enabled state is left unchanged.
		if (!has_apps) {
			// no available packages
			p.setSummary(missing_summary);
		} else {
			p.setOnPreferenceClickListener(new PackageClickListener(this, key, pcf));
		}
	}

	/**
	 * A click on the preference starts the intent for a result with requestCode.
	 */
	protected final void setPreferenceIntent(String key, Intent intent, int requestCode) {
		findPreference(key).setOnPreferenceClickListener(
				new ResultClickListener(this, intent, requestCode));
	}

	// stores the activity picked for the current picker preference
	@Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only request code 1000 with an OK result counts as a picker reply.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1000) {
			saveComponent(data.getComponent());
		}
	}

	public void saveComponent (ComponentName cn) {
		Preference p = findPreference(pickerKey);
		PackageManager pm = getActivity().getPackageManager();
		// If the activity cannot be found, neither the summary nor the stored value changes.
		try {
			ActivityInfo ai = pm.getActivityInfo(cn, 0);
    		p.setSummary(ai.applicationInfo.loadLabel(pm));
    		// commit writes synchronously, and summarizeSavedApp later unflattens this string.
    		getPrefs().edit().putString(pickerKey,cn.flattenToString()).commit();
		}
		catch (PackageManager.NameNotFoundException e) {
			;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// switchController is created in onActivityCreated, which runs before onResume.
		switchController.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		switchController.pause();
	}

}
