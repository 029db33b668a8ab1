package com.fenvatec.agents.vkontakte;

/**
 * Runs on the fragment's handler when a device is found: refreshes the device list and, when the
 * device is the stored default, shows its name.
 */
final class DeviceFoundRunnable implements Runnable {
    private final VkotakteSettingsFragment fragment;
    private final String udn;

    DeviceFoundRunnable(VkotakteSettingsFragment fragment, String udn) {
        this.fragment = fragment;
        this.udn = udn;
    }

    @Override
    public void run() {
        fragment.updateDeviceList();
        if (udn.equals(fragment.getPrefs().getString("vk_default_device", ""))) {
            fragment.findPreference("vk_default_device").setSummary(fragment.deviceFinder.getDeviceName(udn));
        }
    }
}
