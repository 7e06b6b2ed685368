/*
 * Replaces the container's content with a new Google Mobile Ads smart banner for the given unit
 * and requests an ad. A new view is made on every call.
 */
package helpers

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/** Banner ads of the androidx screens. */
object AdManager {
    fun loadBanner(activity: Activity, container: ViewGroup, adUnit: String) {
        val adView = AdView(activity)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = adUnit
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
