package helpers

import android.app.Activity
import android.view.ViewGroup
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

/** Makes the ad SDK's banner for a placement, in place of whatever the container held. */
object AdBannerFactory {

    fun create(activity: Activity, container: ViewGroup, placementName: String): IronSourceBannerLayout {
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        container.removeAllViews()
        container.addView(banner)
        IronSource.loadBanner(banner, placementName)
        return banner
    }
}
