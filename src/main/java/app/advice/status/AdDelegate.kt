/*
 * Shows banner ad rows for AdItem entries in the advice list. Each AdView is built in code and
 * starts loading its ad when its holder is created, not on bind, so a holder keeps the same banner
 * as RecyclerView reuses it for other AdItem positions. AdVisibilityListener then shows the view
 * when an ad arrives and hides it if loading fails, so the row's visibility follows the load
 * result.
 */
package app.advice.status

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AbsListView
import app.base.delegate.AbstractDelegate
import app.model.AdItem
import app.ui.hide
import app.ui.show
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.landatro.ombroamigo.R

class AdDelegate : AbstractDelegate() {

   /**
    * The AdItem carries nothing used in binding; only its type selects this delegate.
    */
   override fun isForViewType(item: Any, items: MutableList<*>, position: Int) = item is AdItem

   override fun createViewHolder(parent: ViewGroup) = createHolder(parent)

   override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bind(item as AdItem, viewHolder as AdViewHolder, payloads)

   protected fun createHolder(parent: ViewGroup): AdDelegate.AdViewHolder {
      val context = parent.context
      val adView = AdView(context)
      adView.adSize = AdSize.SMART_BANNER
      // The ad unit id comes from a string resource, so every banner created here requests the
      // same unit.
      adView.adUnitId = context.getString(R.string.banner_ad_banner_feed)
      adView.layoutParams = AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
      adView.loadAd(AdRequest.Builder().build())
      adView.adListener = AdVisibilityListener(adView)

      return AdViewHolder(adView)
   }

   protected fun bind(item: AdItem, viewHolder: AdViewHolder, payloads: MutableList<Any>) {
      // bindAd is empty because all ad setup happens once in createHolder.
      viewHolder.bindAd()
   }

   inner class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      fun bindAd() {
         // do nothing
      }
   }

   /**
    * Hides the ad view when loading fails, and onAdLoaded() shows it again.
    */
   class AdVisibilityListener(private val adView: AdView) : AdListener() {
      override fun onAdLoaded() {
         adView.show()
      }

      override fun onAdFailedToLoad(errorCode: Int) {
         adView.hide()
      }
   }
}
