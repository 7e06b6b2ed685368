// Stand-in for Google Play Billing Library 1.x's ConsumeResponseListener
// (com.android.billingclient:billing), which no registry serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
