package com.fenvatec.agents.vkontakte;

import android.preference.Preference;

/**
 * Refreshes the device list before the list dialog opens.
 */
final class DefaultDeviceClickListener implements Preference.OnPreferenceClickListener {
    private final VkotakteSettingsFragment fragment;

    DefaultDeviceClickListener(VkotakteSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.updateDeviceList();
        // Not handled here, so the list dialog still opens.
        return false;
    }
}
