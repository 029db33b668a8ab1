/*
 * Settings screen for the vkontakte agent that keeps a stored login and a choice of default UPnP
 * device. onCreate creates a UpnpDeviceFinder and onDestroy shuts it down. The finder's added and
 * removed callbacks are re-posted through a Handler instead of running on the caller's thread.
 * addPreferences fills the vk_default_device list from the devices the finder already knows, sets
 * its summary, and points the login entry at VkotakteLoginActivity with request code 2002.
 * onActivityResult saves the returned token and user id as a VkAccount in the preferences, then
 * loadVkUser hands any stored account to TokenLoader on a new thread.
 */
package com.fenvatec.agents.vkontakte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.widget.Toast;

import com.fenvatec.DeviceListener;
import com.fenvatec.R;
import com.fenvatec.UpnpDeviceFinder;
import com.fenvatec.core.preferences.AgentSettingsFragment;

import java.util.List;

import org.teleal.cling.model.meta.RemoteDevice;

public class VkotakteSettingsFragment extends AgentSettingsFragment implements DeviceListener {
    /**
     * Created along with the fragment, so posted runnables run on the thread that built it, not on
     * the thread that delivers device callbacks.
     */
    final Handler handler = new Handler();
    UpnpDeviceFinder deviceFinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceFinder = new UpnpDeviceFinder(getActivity());
        deviceFinder.addListener(this);
    }

    @Override
    public void onDestroy() {
        deviceFinder.shutdown(getActivity());
        super.onDestroy();
    }

    @Override
    protected void addPreferences(Context context) {
        addPreferencesFromResource(R.xml.vkotakte_preferences);
        // Runs before the summary and listeners below are set, so the entries hold only the
        // devices the finder knew at this moment.
        updateDeviceList();

        loadVkUser();
        setPreferenceIntent("login", new Intent(getActivity(), VkotakteLoginActivity.class), 2002);
        findPreference("scan_devices").setOnPreferenceClickListener(new ScanDevicesListener(this));

        ListPreference defaultDevice = (ListPreference) findPreference("vk_default_device");

        String udn = getPrefs().getString("vk_default_device", "");
        defaultDevice.setSummary(deviceFinder.getDeviceName(udn));
        defaultDevice.setOnPreferenceChangeListener(new DefaultDeviceChangeListener(this));
        defaultDevice.setOnPreferenceClickListener(new DefaultDeviceClickListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 matches the request code passed to setPreferenceIntent for the login entry.
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK) {
                String token = data.getStringExtra("token");
                long userId = data.getLongExtra("user_id", 0);
                // A missing token, or user id 0 (the getLongExtra default), counts as a failed
                // login and shows a toast. A result other than RESULT_OK shows nothing.
                if (token != null && userId != 0) {
                    new VkAccount(token, userId).save(getPrefs());
                    loadVkUser();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.vk_login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void loadVkUser() {
        VkAccount account = VkAccount.load(getPrefs());
        if (account != null) {
            // TokenLoader runs on a plain new thread and gets this fragment and the account.
            new Thread(new TokenLoader(this, account)).start();
        }
    }

    @Override
    public void onDeviceAdded(String udn) {
        handler.post(new DeviceFoundRunnable(this, udn));
    }

    @Override
    public void onDeviceRemoved(String udn) {
        // Unlike onDeviceAdded, the removed runnable is not given the UDN.
        handler.post(new DeviceRemovedRunnable(this));
    }

    final void updateDeviceList() {
        ListPreference list = (ListPreference) findPreference("vk_default_device");

        List<RemoteDevice> devices = deviceFinder.getDevices();
        // The two arrays are parallel: index i holds the friendly name shown to the user and the
        // UDN string stored as the preference value. With two devices, each array has two entries.
        CharSequence[] entries = new CharSequence[devices.size()];
        CharSequence[] values = new CharSequence[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            RemoteDevice device = devices.get(i);
            entries[i] = device.getDetails().getFriendlyName();
            values[i] = device.getIdentity().getUdn().getIdentifierString();
        }
        list.setEntries(entries);
        list.setEntryValues(values);
    }
}
