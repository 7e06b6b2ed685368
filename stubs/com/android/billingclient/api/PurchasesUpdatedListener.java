// Stand-in for Google Play Billing Library 1.x's PurchasesUpdatedListener
// (com.android.billingclient:billing), which no registry serves.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
