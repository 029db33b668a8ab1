// Stand-in for Google Play services' PendingResult (see README): the result a stand-in call
// completes is handed to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult(R result) {
        this.result = result;
    }

    public final synchronized void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        final R r = result;
        final ResultCallback<? super R> c = callback;
        if (r != null && c != null) {
            callback = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    c.onResult(r);
                }
            });
        }
    }
}
