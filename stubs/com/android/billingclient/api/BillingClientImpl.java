// Stand-in for Google Play Billing Library 1.x's BillingClientImpl (com.android.billingclient:billing),
// which no registry serves: the client that BillingClient.newBuilder(..).build() returns. It
// reaches no store. Purchases exist only when a test records them through
// BillingClient.recordPurchaseForTest; they are kept for the whole process until consumed.
// Callbacks run on the main thread after the call, as in the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class BillingClientImpl extends BillingClient {

    /** Recorded purchases not yet consumed, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Set<BillingClientImpl> CONNECTED = new CopyOnWriteArraySet<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    static void record(final Purchase purchase) {
        synchronized (OWNED) {
            OWNED.put(purchase.getPurchaseToken(), purchase);
        }
        for (final BillingClientImpl client : CONNECTED) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (client.ready) {
                        client.listener.onPurchasesUpdated(BillingResponse.OK,
                                new ArrayList<>(Collections.singletonList(purchase)));
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        CONNECTED.add(this);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    @Override
    public void endConnection() {
        ready = false;
        CONNECTED.remove(this);
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code;
        if (!ready) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else if (findOwned(params.getSku()) != null) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        } else {
            // No product is on sale here.
            code = BillingResponse.ITEM_UNAVAILABLE;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, null);
            }
        });
        return code;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        boolean subs = SkuType.SUBS.equals(skuType);
        List<Purchase> list = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.isAutoRenewing() == subs) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    @Override
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int code;
        if (!ready) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            synchronized (OWNED) {
                code = OWNED.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    private static Purchase findOwned(String sku) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getSku().equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
