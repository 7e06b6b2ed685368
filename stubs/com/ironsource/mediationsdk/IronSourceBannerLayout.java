// Stand-in for the ironSource mediation SDK's IronSourceBannerLayout (com.ironsource.sdk:mediationsdk,
// served only from ironSource's own repository), which no registry here serves: the banner
// view. No ad is ever shown in it.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    void destroy() {
        removeAllViews();
    }
}
