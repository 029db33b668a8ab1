package com.fenvatec.agents.vkontakte;

import android.preference.Preference;

/**
 * Stores the chosen device's udn in the agent's preferences and shows the device's name.
 */
final class DefaultDeviceChangeListener implements Preference.OnPreferenceChangeListener {
    private final VkotakteSettingsFragment fragment;

    DefaultDeviceChangeListener(VkotakteSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String udn = (String) newValue;
        fragment.getPrefs().edit().putString("vk_default_device", udn).apply();
        preference.setSummary(fragment.deviceFinder.getDeviceName(udn));
        return true;
    }
}
