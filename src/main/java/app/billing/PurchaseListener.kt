package app.billing

import com.android.billingclient.api.h_2

/**
 * purchases may be null, so implementations must handle it.
 */
interface PurchaseListener {
    fun onPurchasesUpdated(purchases: MutableList<out h_2>?)
    fun onPurchaseStateChanged(sku : String, status : Int)
    fun onDisconnected()
}
