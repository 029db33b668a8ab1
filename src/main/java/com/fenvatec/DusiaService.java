package com.fenvatec;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenvatec.billing.BillingClient;

/**
 * The voice service. It owns the trial and the billing client, which it hands to the bound
 * settings screen, and runs the headset controller.
 */
public class DusiaService extends Service {

    private final IBinder binder = new ServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TrialManager trialManager;
    private BillingClient billingClient;
    private HeadsetController headsetController;
    private LoadingStateListener loadingListener;
    private boolean loading;

    /**
     * The edition of this build: the full edition, which sells the full version and lets the
     * trigger word be changed.
     */
    public static boolean isLimitedEdition() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        trialManager = new TrialManager(this);
        billingClient = new BillingClient(this);
        headsetController = new HeadsetController(this);
        headsetController.start();

        // The purchase and trial state load on the next turn of the main looper, once the
        // service is up; a screen bound in between hears the loading start and finish.
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        billingClient.loadPurchases();
        trialManager.load();
        loading = false;
        if (loadingListener != null) {
            loadingListener.onLoadingFinished();
        }
    }

    /**
     * The listener hears at once whether the state is loading or loaded; null removes it.
     */
    void setLoadingStateListener(LoadingStateListener listener) {
        loadingListener = listener;
        if (listener != null) {
            if (loading) {
                listener.onLoadingStarted();
            } else {
                listener.onLoadingFinished();
            }
        }
    }

    TrialManager getTrialManager() {
        return trialManager;
    }

    BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        loadingListener = null;
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        trialManager.stop();
        headsetController.stop();
        super.onDestroy();
    }

    /**
     * Hands the service to the screens bound in this process.
     */
    final class ServiceBinder extends Binder {

        DusiaService getService() {
            return DusiaService.this;
        }
    }
}
