package com.fenvatec.agents.vkontakte;

import android.preference.Preference;

/**
 * Searches the network for UPnP devices; those that answer reach the fragment's device list.
 */
final class ScanDevicesListener implements Preference.OnPreferenceClickListener {
    private final VkotakteSettingsFragment fragment;

    ScanDevicesListener(VkotakteSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.deviceFinder.search();
        return true;
    }
}
