package app.billing

import com.android.billingclient.api.Purchase

/**
 * purchases is never null; an update without purchases passes an empty list.
 */
interface PurchaseListener {
    fun onPurchasesUpdated(purchases: List<Purchase>)
    fun onPurchaseStateChanged(sku : String, status : Int)
    fun onDisconnected()
}
