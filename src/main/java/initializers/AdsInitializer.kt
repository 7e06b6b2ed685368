/*
 * Starts the Mobile Ads SDK with the app id from string resources and sets ad audio to half
 * volume.
 */
package initializers

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.landatro.ombroamigo.R

class AdsInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        MobileAds.initialize(application, application.getString(R.string.ads_app_id))
        MobileAds.setAppVolume(0.5f)
    }
}
