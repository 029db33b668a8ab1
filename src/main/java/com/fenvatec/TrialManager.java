package com.fenvatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenvatec.billing.BillingHelper;
import com.fenvatec.billing.TrialStatusListener;

import java.util.Date;

/**
 * The trial of the app. It starts at the first use, recorded in the app's preferences, and lasts
 * TRIAL_DAYS days; once the full version is bought it no longer expires.
 */
public class TrialManager {

    /** Days the trial lasts from the first use. */
    static final int TRIAL_DAYS = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String START_TIME_PREF = "trial_start_time";

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            notifyListener();
        }
    };
    private TrialStatusListener listener;
    private long startTime;

    TrialManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads the trial start (recording now at the first use) and tells the listener, which is
     * told again when the trial expires.
     */
    void load() {
        startTime = prefs.getLong(START_TIME_PREF, 0);
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
            prefs.edit().putLong(START_TIME_PREF, startTime).commit();
        }

        handler.removeCallbacks(expiry);
        long left = getExpirationDate().getTime() - System.currentTimeMillis();
        if (left > 0) {
            handler.postDelayed(expiry, left);
        }
        notifyListener();
    }

    void stop() {
        handler.removeCallbacks(expiry);
        listener = null;
    }

    /**
     * The listener hears the current status at once and then each change; null removes it.
     */
    public void setListener(TrialStatusListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onTrialStatusChanged();
        }
    }

    /**
     * The trial start in milliseconds, 0 until it is loaded.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * The end of the trial, null until it is loaded.
     */
    public Date getExpirationDate() {
        return startTime > 0 ? new Date(startTime + TRIAL_DAYS * DAY_MILLIS) : null;
    }

    public boolean isExpired() {
        return startTime > 0 && !BillingHelper.isPurchased("full_version")
                && System.currentTimeMillis() >= startTime + TRIAL_DAYS * DAY_MILLIS;
    }
}
