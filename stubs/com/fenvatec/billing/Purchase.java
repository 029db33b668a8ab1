// Stand-in for the app store's in-app billing (no store here; see README): a purchase the store
// confirmed. Only a test's own call (recordForTest) records one; BillingClient loads the records
// kept for the app.
package com.fenvatec.billing;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class Purchase {

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static SharedPreferences records;

    public final String productId;
    public final String orderId;

    private Purchase(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    /**
     * The purchase of the product, or null when it is not bought.
     */
    public static synchronized Purchase getById(String productId) {
        return owned.get(productId);
    }

    /**
     * Only tests call this: the store confirms that productId was bought under orderId.
     */
    public static synchronized Purchase recordForTest(String productId, String orderId) {
        Purchase purchase = new Purchase(productId, orderId);
        owned.put(productId, purchase);
        if (records != null) {
            records.edit().putString(productId, orderId).commit();
        }
        return purchase;
    }

    /**
     * Replaces the known purchases with the records kept for the app (product id to order id).
     */
    static synchronized void load(SharedPreferences appRecords) {
        records = appRecords;
        owned.clear();
        for (Map.Entry<String, ?> entry : appRecords.getAll().entrySet()) {
            owned.put(entry.getKey(), new Purchase(entry.getKey(), String.valueOf(entry.getValue())));
        }
    }
}
