package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import model.ProductDetails
import model.ProductType
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Play Billing for one activity. connectionState() is 0 while disconnected, 1 while connecting
 * and 2 once connected. Owned and new purchases go to the listener's onPurchasesUpdated, the
 * result of a consume to its onPurchaseStateChanged. One manager may serve several screens
 * (the androidx screens share one): each attaches its listener and releases it when done; the
 * first attach connects, the last release disconnects.
 */
class BillingManager(private val context: Context) : PurchasesUpdatedListener {

    private val listeners = CopyOnWriteArraySet<PurchaseListener>()
    private val client = BillingClient.newBuilder(context).setListener(this).build()
    private var state = 0

    constructor(activity: Activity, listener: PurchaseListener) : this(activity) {
        listeners.add(listener)
    }

    fun attach(listener: PurchaseListener) {
        listeners.add(listener)
        if (state == 0) connect()
    }

    fun release(listener: PurchaseListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) disconnect()
    }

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
                if (!owned.isNullOrEmpty()) listeners.forEach { it.onPurchasesUpdated(owned) }
            }

            override fun onBillingServiceDisconnected() {
                state = 0
                listeners.forEach { it.onDisconnected() }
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
            listeners.forEach { it.onPurchaseStateChanged(token, responseCode) }
        })
    }

    fun purchase(sku: String, type: String) = launch(context as Activity, sku, type)

    /** Buys a one-off product. */
    fun purchase(activity: Activity, productId: String) = launch(activity, productId, ProductType.INAPP.skuType)

    fun launchPurchase(activity: Activity, product: ProductDetails) = launch(activity, product.productId, product.type.skuType)

    private fun launch(activity: Activity, sku: String, type: String) {
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build()
        client.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listeners.forEach { it.onPurchasesUpdated(purchases) }
        }
    }
}
