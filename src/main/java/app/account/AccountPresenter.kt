/*
 * Drives the account screen: initialize may show a one-time tutorial, clears the current chat,
 * refreshes remote config and prunes expired comment-limit records. Polling merges periodic
 * notification checks with Flag events from the EventBus into one boolean stream for the view, and
 * stopPolling ends it. As the billing PurchaseListener it validates updated purchases and reports
 * emoji purchases, ad removal and consumed emoji to the view, posting PurchaseEvents on the bus.
 * Each Rx subscription goes into the inherited disposables, and view calls go through the nullable
 * view, so they do nothing while no view is attached.
 */
package app.account

import app.billing.PurchaseListener
import app.model.Flag
import app.model.PurchaseEvent
import app.model.UserBlocked
import app.repository.BlockRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import app.repository.UserAccountManager
import com.android.billingclient.api.Purchase
import com.landatro.ombroamigo.util.EventBus
import com.landatro.ombroamigo.util.RxUtils
import logging.AppLogger
import presenter.BasePresenter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.plusAssign
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class AccountPresenter(
    private val userSource: UserAccountManager,
    private val configSource: ConfigDataManager,
    private val notificationSource: NotificationManager,
    private val blockSource: BlockRepository,
    private val rxBus: EventBus
) : BasePresenter<AccountView>(), PurchaseListener {

    override fun onDisconnected() {}

    /**
     * Holds only the polling stream, so stopPolling can end it without clearing the other
     * disposables.
     */
    private var subscription: Disposable? = null

    fun initialize() {
        // The tutorial flag is cleared here, so this tutorial appears only once.
        if (userSource.getCurrentUser() == null && configSource.getShowTutorial()) {
            configSource.setShowTutorial(false)
            view?.showTutorial()
        }
        // The current chat is reset on every initialize, before the config fetch and the record
        // purge start.
        configSource.setCurrentChat(null)
        fetchConfig()
        purgeExpiredLimitRecords()
    }

    private fun fetchConfig() {
        // Runs before the fetch and again in its success handler, so when isShowRemoveAds is false
        // progress is hidden at once, without waiting for the network.
        checkOnline()
        // On failure ConfigErrorLogger only logs, so neither prompt nor the second checkOnline
        // runs.
        disposables += configSource.fetchRemoteConfig()
            .compose(RxUtils.completableSchedulers())
            .subscribe({
                // Any remote minimum version above the fixed value 50 shows the update prompt.
                if (configSource.getAppMinVersion() > 50) {
                    view?.showUpdatePrompt()
                }
                if (isNotificationEnabled()) {
                    view?.loadInterstitialAd()
                }
                checkOnline()
            }, ConfigErrorLogger)
    }

    private fun checkOnline() {
        // While isShowRemoveAds is true the progress is left as it is.
        if (configSource.isShowRemoveAds()) return
        view?.hideProgress()
    }

    fun startPolling() {
        // Merges polled notification results with Flag events from the bus. Both are booleans
        // passed to showNewNotifications.
        subscription = Observable
            .merge(Observable.interval(1, 10, TimeUnit.SECONDS).flatMap {
                // Ticks come 1 second after subscribing and then every 10 seconds; while no user
                // is signed in a tick yields false without calling notificationSource.
                if (userSource.getCurrentUser() == null)
                    Observable.just(false)
                else
                    notificationSource.checkNewNotifications()
            }, rxBus.receive(Flag::class.java).map(ActiveSubscriptionFilter))
            .compose(RxUtils.observableSchedulers())
            .subscribe({
                // Values from both sources reach the view in the order they arrive.
                view?.showNewNotifications(it)
            }, ErrorLogger)
        // subscription was assigned just above, so the assertion holds; being in disposables,
        // polling also ends when that composite is cleared or disposed.
        disposables += subscription!!
    }

    fun stopPolling() {
        // Disposes only a live subscription, then drops the reference, so a repeated call does
        // nothing.
        if (subscription?.isDisposed == false) {
            subscription?.dispose()
        }
        subscription = null
    }

    fun requireLogin(): Boolean {
        // With no signed-in user this shows the login prompt as a side effect and returns false.
        if (userSource.getCurrentUser() == null) {
            view?.showLoginRequired()
            return false
        }
        return true
    }

    /**
     * False when no user is signed in.
     */
    fun isAdmin() = userSource.getCurrentUser()?.let { it.isAdmin } ?: false

    fun sendPendingPush() {
        // Errors from syncPushConfig are swallowed.
        if (!configSource.getErrorSendPush()) return
        disposables += userSource
            .syncPushConfig()
            .compose(RxUtils.completableSchedulers())
            .subscribe(EmptyAction, PushErrorIgnorer)
    }

    fun syncBlockedUsers() {
        // Runs only for a signed-in user with the findBlocks flag set.
        if (userSource.getCurrentUser() == null || !configSource.getFindBlocks()) return
        // The flag is cleared before the load starts, so later calls skip the sync even if this
        // load fails, since ErrorIgnorer drops the error.
        configSource.setFindBlocks(false)
        disposables += blockSource
            .loadBlocks()
            .compose(RxUtils.singleSchedulers())
            .subscribe(BlockListConsumer.INSTANCE, ErrorIgnorer)
    }

    /**
     * No-op completion handler for sendPendingPush.
     */
    object EmptyAction : Action {
        override fun run() {
        }
    }

    object PushErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    /**
     * Discards the loaded list; the shared INSTANCE is the success handler in syncBlockedUsers.
     */
    class BlockListConsumer : Consumer<List<UserBlocked>> {
        companion object {
            val INSTANCE = BlockListConsumer()
        }

        override fun accept(t: List<UserBlocked>?) {}
    }

    object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {}
    }

    /**
     * Logs polling errors; after one, the polling stream has terminated and emits nothing more.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.log(t)
        }
    }

    /**
     * Turns each Flag from the bus into its value for the polling stream.
     */
    object ActiveSubscriptionFilter : Function<Flag, Boolean> {
        override fun apply(t: Flag): Boolean {
            return t.value
        }

    }

    /**
     * Logs failures of the remote config fetch.
     */
    object ConfigErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.log(t)
        }
    }

    override fun onPurchaseStateChanged(token: String, billingCode: Int) {
        // A nonzero billingCode is only logged at debug level; no view call or bus event follows.
        if (billingCode != 0) {
            AppLogger.debug("onConsumeFinished(): $billingCode")
            return
        }

        // The emoji name is the last "_"-separated part of the token's prefix before ":"
        token.split(":").firstOrNull()?.let {
            // For example, a prefix of pack_emoji_heart gives heart, and a prefix without _ is
            // used whole; the view gets that prefix, not the full token.
            val emoji = it.split("_").last()
            view?.onEmojiConsumed(emoji, it)
        }
        // Posted after every successful consume, even when no view is attached.
        rxBus.post(PurchaseEvent("emoji"))
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Purchases are ignored while no user is signed in.
        if (userSource.getCurrentUser() == null) return
        // Drops remove_ads purchases while showAds() is false; for example [emoji_x, remove_ads]
        // with showAds false leaves [emoji_x].
        val finalList = purchases.filterNot { it.sku == "remove_ads" && !configSource.showAds() }
        if (finalList.isEmpty()) return
        // Each purchase is validated with its original JSON and signature, and toSingle emits the
        // purchase itself via PurchaseCallable once validation completes. The first failed
        // validation ends the stream, so showError is called once and no further results are
        // reported.
        disposables += Observable.fromIterable(finalList)
            .flatMapSingle { purchase ->
                userSource
                    .validatePurchase(purchase.originalJson, purchase.signature)
                    .toSingle(PurchaseCallable(purchase))
            }
            .compose(RxUtils.observableSchedulers())
            .doOnSubscribe {
                // Called once on subscribe, before any validation result.
                view?.onPurchasesStarted()
            }
            .subscribe({
                val sku = it.sku
                // Skus starting with emoji_ pass their purchase token to the view; skus other than
                // emoji_ and remove_ads are ignored.
                if (sku.startsWith("emoji_")) {
                    view?.onEmojiPurchased(it.purchaseToken)
                } else if (it.sku == "remove_ads" && configSource.showAds()) {
                    view?.onAdsRemoved()
                    // The removal is stored before the ads PurchaseEvent is posted on the bus.
                    configSource.setRemoveAds(true)
                    rxBus.post(PurchaseEvent("ads"))
                }
            }, {
                view?.showError(it)
            })
    }

    /**
     * Supplies toSingle with the purchase that was just validated.
     */
    class PurchaseCallable(private val purchase: Purchase) : Callable<Purchase> {
        override fun call() = purchase

    }

    fun isNotificationEnabled(): Boolean {
        // Returns the config's isAdsEnabled value; fetchConfig uses it to decide on loading an
        // interstitial ad.
        return configSource.isAdsEnabled()
    }

    fun isAdFree(): Boolean {
        // Returns showAds() unchanged.
        return configSource.showAds()
    }

    private fun purgeExpiredLimitRecords() {
        val now = Date()
        val iterator = configSource.getLimitRecords().entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val value = entry.value
            val calendar = Calendar.getInstance()
            calendar.time = value.last
            // Example: commentLimitMinute 30 and last 10:00 give 10:30; the record is removed when
            // now is 10:31 but kept at exactly 10:30, as the test is strict.
            calendar.add(Calendar.MINUTE, configSource.commentLimitMinute)
            if (calendar.time < now) {
                // Removing through the iterator changes the map from getLimitRecords while
                // iterating without a ConcurrentModificationException.
                iterator.remove()
            }
        }
        // Called even when nothing was removed or the map is empty.
        configSource.saveLimitRecords()
    }

}
