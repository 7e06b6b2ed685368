// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms:play-services-ads), which no
// registry serves: only the members the app calls. Nothing is started and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppVolume(float volume) {
    }
}
