/*
 * Drives the premium screen: on creation it registers as the billing listener and loads the
 * subscription flag and the plans on the IO dispatcher, moving plansState through Loading to
 * Success or Error. When the store reports purchases, only those whose sku is a loaded monthly or
 * yearly product are sent for server validation, one by one, with isVerifyingPurchase true
 * meanwhile; once all pass, the user counts as a subscriber and a Close event is sent. onCleared
 * unregisters from billing. Events carries the one-off events through a buffered channel.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.BillingManager
import app.billing.PurchaseListener
import app.model.User
import app.repository.UserAccountManager
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.PremiumEvent
import state.PlansState
import state.dataOrNull
import timber.log.Timber

/**
 * The premium screen: loads the plans and whether the user already subscribes; purchases of a
 * plan's product that the store reports are verified by the server, and only then count.
 */
class PremiumViewModel(
    private val billing: BillingManager,
    private val accounts: UserAccountManager
) : ViewModel(), PurchaseListener {

    val events = Events<PremiumEvent>()

    private val plans = MutableStateFlow<PlansState>(PlansState.Idle)
    val plansState: StateFlow<PlansState> = plans

    private val verifying = MutableStateFlow(false)
    val isVerifyingPurchase: StateFlow<Boolean> = verifying

    var isSubscriber = false
        private set

    val currentUser: User? get() = accounts.getCurrentUser()

    /** Ids of the benefits shown (strings premium_benefits_<id>, icons ic_<id>). */
    val benefits = listOf("themes", "avatars")

    init {
        billing.attach(this)
        loadPlans()
    }

    private fun loadPlans() {
        plans.value = PlansState.Loading
        viewModelScope.launch {
            plans.value = try {
                withContext(Dispatchers.IO) {
                    // Without a current user the premium request is skipped and the flag stays
                    // false.
                    isSubscriber = accounts.getCurrentUser() != null && accounts.fetchPremium().blockingGet()
                    PlansState.Success(accounts.fetchPlans().blockingGet())
                }
            } catch (e: Exception) {
                Timber.e(e)
                PlansState.Error(e)
            }
        }
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        val products = plans.value.dataOrNull { listOf(it.monthly, it.yearly).map { plan -> plan.product.productDetails.productId } }
            ?: return
        val bought = purchases.filter { it.sku in products }
        // Validation needs a signed-in user; with none, the purchases are left alone.
        if (bought.isEmpty() || accounts.getCurrentUser() == null) return
        verifying.value = true
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // A failing validation stops the rest and skips Close; the verifying flag is
                    // cleared either way.
                    bought.forEach { accounts.validatePurchase(it.originalJson, it.signature).blockingAwait() }
                }
                isSubscriber = true
                events.send(PremiumEvent.Close)
            } catch (e: Exception) {
                Timber.e(e)
            }
            verifying.value = false
        }
    }

    override fun onPurchaseStateChanged(sku: String, status: Int) = Unit

    override fun onDisconnected() = Unit

    override fun onCleared() {
        billing.release(this)
    }
}

/** One-off events, each delivered once to the one collector of value(). */
class Events<T> {
    private val channel = Channel<T>(Channel.BUFFERED)

    fun send(event: T) {
        // trySend never suspends: an event sent while the buffer is full is dropped.
        channel.trySend(event)
    }

    fun value(): Flow<T> = channel.receiveAsFlow()
}
