package com.fenvatec;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Joins SettingsActivity to DusiaService: the screen gets the trial and the billing client and
 * hears the trial status and the loading; the service switch is enabled while connected.
 */
final class TriggerServiceConnection implements ServiceConnection {

    private final SettingsActivity activity;

    TriggerServiceConnection(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        DusiaService service = ((DusiaService.ServiceBinder) binder).getService();
        activity.trialManager = service.getTrialManager();
        activity.billingClient = service.getBillingClient();
        activity.trialManager.setListener(activity);
        service.setLoadingStateListener(activity);
        activity.serviceEnabledPref.setEnabled(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceEnabledPref.setEnabled(false);
    }
}
