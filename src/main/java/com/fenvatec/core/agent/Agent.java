package com.fenvatec.core.agent;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fenvatec.core.preferences.Preference;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One agent of the assistant: its name, title and icon resources, its settings fragment (an
 * AgentSettingsFragment) and its sample phrases with the intent each sample starts. The agent's
 * own settings live in a private SharedPreferences file named after it.
 */
public class Agent {

    private final String name;
    private final int title;
    private final int icon;
    private final Class<? extends PreferenceFragment> settingsFragment;
    private final int samples;
    private final Intent[] sampleIntents;
    private Context context;

    /**
     * samples is a string-array resource; sampleIntents holds one intent per sample, in order.
     */
    public Agent(String name, int title, int icon,
                 Class<? extends PreferenceFragment> settingsFragment, int samples,
                 Intent... sampleIntents) {
        this.name = name;
        this.title = title;
        this.icon = icon;
        this.settingsFragment = settingsFragment;
        this.samples = samples;
        this.sampleIntents = sampleIntents;
    }

    /**
     * Gives the agent the application context; called once at start.
     */
    public final void init(Context context) {
        this.context = context;
    }

    public final String getName() {
        return name;
    }

    /**
     * The agent's preferences file, stored under the agent's name.
     */
    public final AgentPreferences getPreferences() {
        AgentPreferences preferences = new AgentPreferences(name);
        new PreferenceBuilder(preferences).addSharedPreferences(name, name, context);
        return preferences;
    }

    /**
     * Writes back the preferences file that getPreferences stored.
     */
    public final void restorePreferences(AgentPreferences preferences, int version) {
        PreferenceStore store = new PreferenceStore(preferences, preferences.customPreferences, version);
        Preference.saveSharedPreferences(store.getPreferenceList(name),
                context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * The settings fragment with the arguments AgentSettingsFragment reads.
     */
    public final PreferenceFragment createSettingsFragment() {
        Bundle args = new Bundle();
        args.putString("agent", name);
        args.putString("enabled_pref", name + "_enabled");
        args.putString("title", context.getString(title));
        args.putInt("icon", icon);
        args.putStringArrayList("samples", new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(samples))));
        args.putParcelableArrayList("samples_intents", new ArrayList<Intent>(
                Arrays.asList(sampleIntents)));
        return (PreferenceFragment) Fragment.instantiate(context, settingsFragment.getName(), args);
    }
}
