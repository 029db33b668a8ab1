package com.fenvatec.agents.vkontakte;

/**
 * Runs on the fragment's handler when a device leaves the network: refreshes the device list.
 */
final class DeviceRemovedRunnable implements Runnable {
    private final VkotakteSettingsFragment fragment;

    DeviceRemovedRunnable(VkotakteSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateDeviceList();
    }
}
