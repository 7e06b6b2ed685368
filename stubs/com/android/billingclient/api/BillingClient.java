// Stand-in for Google Play Billing Library 1.x's BillingClient (com.android.billingclient:billing,
// served only from Google's own repository), which no registry here serves: only the members a
// billing manager calls. It reaches no store and answers as for a user who has bought nothing:
// it connects, queryPurchases finds no purchase, and a purchase attempt ends in
// ITEM_UNAVAILABLE. Only a test's own call, recordPurchaseForTest, makes a purchase exist.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

public abstract class BillingClient {

    /** Response codes (values as in the real library). */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types (values as in the real library). */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClientImpl(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void consumeAsync(String purchaseToken, ConsumeResponseListener listener);

    /**
     * For tests only: records a purchase as made in the store, with the purchase data and
     * signature the test gives (JSON with at least "productId" and "purchaseToken"; "autoRenewing"
     * true makes it a subscription). Connected clients get it through their
     * PurchasesUpdatedListener (on the main thread, code OK); queryPurchases returns it until it
     * is consumed.
     */
    public static Purchase recordPurchaseForTest(String originalJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        BillingClientImpl.record(purchase);
        return purchase;
    }
}
