/*
 * Wraps the blocking Google Play advertising-id lookup in a Single, which runs it only on
 * subscription, on the subscriber's scheduler.
 */
package app.repository

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Single

class AdvertisingIdRepository(private val context: Context) {

    fun fetchAdvertisingId(): Single<String> {
        return Single.fromCallable {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.id
        }
    }
}
