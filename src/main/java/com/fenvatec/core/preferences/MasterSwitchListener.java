package com.fenvatec.core.preferences;

import com.fenvatec.StateChangeListener;

/**
 * Enables or disables the agent's preferences when its switch flips.
 */
final class MasterSwitchListener implements StateChangeListener {

    private final AgentSettingsFragment fragment;

    MasterSwitchListener(AgentSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(boolean enabled) {
        fragment.updateEnabledState();
    }
}
