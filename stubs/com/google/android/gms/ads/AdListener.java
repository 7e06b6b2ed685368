// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms:play-services-ads), which no
// registry serves: the callbacks the app overrides, each doing nothing by default. With no ad
// ever served, only onAdFailedToLoad is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
