// Stand-in for the ironSource mediation SDK (com.ironsource.sdk:mediationsdk, served only from
// ironSource's own repository), which no registry here serves: only the members the app calls
// (and the banner calls its ad helpers make). init reaches nothing and no ad ever loads: a
// created banner stays an empty view.
package com.ironsource.mediationsdk;

import android.app.Activity;

public abstract class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }
}
