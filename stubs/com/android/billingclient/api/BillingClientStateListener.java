// Stand-in for Google Play Billing Library 1.x's BillingClientStateListener
// (com.android.billingclient:billing), which no registry serves.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
