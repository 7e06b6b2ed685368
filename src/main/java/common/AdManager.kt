package common

import android.app.Activity
import android.view.ViewGroup
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

/** Places the ad network's banners. */
object AdManager {

    /** Adds a banner for adUnit to container and asks for its ad. */
    fun createBanner(activity: Activity, container: ViewGroup, adUnit: String): IronSourceBannerLayout {
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        container.removeAllViews()
        container.addView(banner)
        IronSource.loadBanner(banner, adUnit)
        return banner
    }
}
