package com.fenvatec.core.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenvatec.StateChangeListener;

/**
 * Keeps the action-bar switch and an agent's boolean enabled preference (in the app's default
 * preferences; an agent is enabled until switched off) in step. A flip of the switch is stored
 * and told to the listener.
 */
final class MasterSwitchController implements CompoundButton.OnCheckedChangeListener {

    private final String enabledPref;
    private final SharedPreferences prefs;
    private final Switch sw;
    private StateChangeListener listener;

    MasterSwitchController(String enabledPref, Activity activity, Switch sw) {
        this.enabledPref = enabledPref;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.sw = sw;
    }

    boolean isEnabled() {
        return prefs.getBoolean(enabledPref, true);
    }

    void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    void resume() {
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(isEnabled());
        sw.setOnCheckedChangeListener(this);
    }

    void pause() {
        sw.setOnCheckedChangeListener(null);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        prefs.edit().putBoolean(enabledPref, checked).commit();
        if (listener != null) {
            listener.onStateChanged(checked);
        }
    }
}
