// Stand-in for the app store's in-app billing (no store here; see README): reads the result of
// the store's purchase screen and checks it against the purchases the store recorded.
package com.fenvatec.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    private final int responseCode;
    private final String productId;
    private final String orderId;

    private BillingHelper(int responseCode, String productId, String orderId) {
        this.responseCode = responseCode;
        this.productId = productId;
        this.orderId = orderId;
    }

    /**
     * Reads RESPONSE_CODE and the INAPP_PURCHASE_DATA JSON (productId, orderId) of a purchase
     * result; null without an intent.
     */
    public static BillingHelper fromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String productId = null;
        String orderId = null;
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (json != null) {
            try {
                JSONObject purchase = new JSONObject(json);
                productId = purchase.optString("productId", null);
                orderId = purchase.optString("orderId", null);
            } catch (JSONException e) {
                // Unreadable data leaves the fields unset, so the result is not valid
            }
        }
        return new BillingHelper(data.getIntExtra("RESPONSE_CODE", -1), productId, orderId);
    }

    /**
     * True for response 0 with the product and order id of a purchase the store recorded.
     */
    public boolean isValid() {
        Purchase purchase = Purchase.getById(productId);
        return responseCode == 0 && purchase != null && purchase.orderId.equals(orderId);
    }

    public static boolean isPurchased(String sku) {
        return Purchase.getById(sku) != null;
    }
}
