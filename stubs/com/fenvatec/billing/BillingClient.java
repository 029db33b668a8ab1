// Stand-in for the app store's in-app billing (no store here; see README): the client of the
// store. It loads the purchases recorded for the app and answers unpaid: there is no store to
// sell through, so getBuyIntent gives no purchase intent.
package com.fenvatec.billing;

import android.app.PendingIntent;
import android.content.Context;

public class BillingClient {

    private final Context context;

    public BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads the purchases the store recorded for this app, so isPurchased and getById see them.
     */
    public void loadPurchases() {
        Purchase.load(context.getSharedPreferences("billing_purchases", Context.MODE_PRIVATE));
    }

    /**
     * The intent of the store's purchase screen for sku; null, as no store is installed here.
     */
    public PendingIntent getBuyIntent(String sku) {
        return null;
    }

    /**
     * Ends the given context's use of the store. No connection to a store is held here.
     */
    public void unbind(Context context) {
    }
}
