// Stand-in for Google Play services' client (see README): connect() succeeds when
// GooglePlayServicesUtil finds the services on the device, else it reports SERVICE_MISSING.
// Callbacks arrive on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Apis added through the builder are never read, and onConnectionSuspended is never called
 * here; Play services checks each added Api when connecting and calls onConnectionSuspended when
 * its service connection drops.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder builder;
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    public synchronized void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(builder.context);
        synchronized (this) {
            if (state != CONNECTING) {
                return;
            }
            state = code == ConnectionResult.SUCCESS ? CONNECTED : DISCONNECTED;
        }
        if (code == ConnectionResult.SUCCESS) {
            for (ConnectionCallbacks c : builder.callbacks) {
                c.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : builder.failedListeners) {
                l.onConnectionFailed(new ConnectionResult(code));
            }
        }
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
    }
}
