package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Play Billing for one activity. connectionState() is 0 while disconnected, 1 while connecting
 * and 2 once connected. Owned and new purchases go to the listener's onPurchasesUpdated, the
 * result of a consume to its onPurchaseStateChanged.
 */
class BillingManager(
    private val activity: Activity,
    private val listener: PurchaseListener
) : PurchasesUpdatedListener {

    private val client = BillingClient.newBuilder(activity).setListener(this).build()
    private var state = 0

    fun connect() {
        state = 1
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    state = 0
                    return
                }
                state = 2
                // Purchases made before, and not yet consumed, are handed over again.
                val owned = client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
                if (!owned.isNullOrEmpty()) listener.onPurchasesUpdated(owned)
            }

            override fun onBillingServiceDisconnected() {
                state = 0
                listener.onDisconnected()
            }
        })
    }

    fun connectionState(): Int = state

    fun disconnect() {
        client.endConnection()
        state = 0
    }

    fun consume(token: String) {
        client.consumeAsync(token, ConsumeResponseListener { responseCode, _ ->
            listener.onPurchaseStateChanged(token, responseCode)
        })
    }

    fun purchase(sku: String, type: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build()
        client.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases)
        }
    }
}
