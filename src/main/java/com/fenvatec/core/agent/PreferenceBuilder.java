/*
 * Adds Preference entries to the given AgentPreferences' customPreferences list, one per call,
 * returning itself for chaining.
 */
package com.fenvatec.core.agent;

import android.content.Context;

import com.fenvatec.core.preferences.Preference;

import java.util.List;

public final class PreferenceBuilder {

  private AgentPreferences preferences;

  public PreferenceBuilder(AgentPreferences preferences) {
    this.preferences = preferences;
  }

  private PreferenceBuilder addPreference(Preference pref) {
    preferences.customPreferences.add(pref);
    return this;
  }

  public final PreferenceBuilder add(String key, Object value) {
    return addPreference(new Preference(key, value));
  }

  /**
   * The whole named SharedPreferences file becomes a list of Preference values stored under one
   * key.
   */
  public final PreferenceBuilder addSharedPreferences(String key, String prefsName, Context context) {
    final List<Preference> value = Preference.fromSharedPreferences(context, prefsName);
    return addPreference(new Preference(key, value));
  }
}
