/*
 * Opens the shared package chooser on behalf of one preference key.
 */
package com.fenvatec.core.preferences;

import android.preference.Preference;

/**
 * Opens the package chooser; the chosen app is saved under key.
 */
final class PackageClickListener implements Preference.OnPreferenceClickListener {

    private final AgentSettingsFragment fragment;
    private final String key;
    private final PackageChooserFragment chooser;

    PackageClickListener(AgentSettingsFragment fragment, String key, PackageChooserFragment chooser) {
        this.fragment = fragment;
        this.key = key;
        this.chooser = chooser;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key is left on the fragment before the dialog opens, because saveComponent receives
        // only the component and not the key.
        fragment.pickerKey = key;
        chooser.show(fragment.getFragmentManager(), "packages");
        return true;
    }
}
