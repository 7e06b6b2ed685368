/*
 * Loads the avatar tabs together with the user's premium flag and turns them into AvatarTab lists
 * built from the current avatarCode, rebuilding them whenever the code changes. attachView must
 * come first: it attaches to billing, which connects if needed, and starts the load. clear
 * releases the billing listener before the base cleanup. Bought in-app images are validated on the
 * server, and then everything loads again.
 */
package app.avatar

import app.billing.BillingManager
import app.billing.PurchaseListener
import app.payload.AvatarTabDto
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.android.billingclient.api.Purchase
import com.landatro.ombroamigo.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import model.AvatarCode
import model.AvatarColor
import model.AvatarHeader
import model.AvatarImage
import model.AvatarTab
import model.ProductDetails
import model.ProductType
import presenter.BasePresenter
import timber.log.Timber

/**
 * The avatar generator: the tabs of images and colours from the server, the code being made, and
 * images bought one by one (the store's purchase, once the server verifies it, makes the image
 * free for the user).
 */
class AvatarPresenter(
    private val accounts: UserAccountManager,
    private val config: ConfigDataManager,
    private val billing: BillingManager
) : BasePresenter<AvatarView>(), PurchaseListener {

    /**
     * A new code rebuilds and sends the tabs at once, so swatches and images follow the selection.
     * Before the first load, tabs is empty and nothing is sent.
     */
    var avatarCode: AvatarCode = AvatarCode.DEFAULT
        set(code) {
            field = code
            if (tabs.isNotEmpty()) view?.onItemsLoaded(buildTabs())
        }
    private var premium = false
    private var tabs: List<AvatarTabDto> = emptyList()

    override fun attachView(view: AvatarView) {
        super.attachView(view)
        billing.attach(this)
        load()
    }

    override fun clear() {
        billing.release(this)
        super.clear()
    }

    fun isPremium() = premium

    fun shouldShowAds() = config.showAds()

    private fun load() {
        // With no signed-in user, premium is false without a call. zip delivers tabs and premium
        // in one result.
        val premiumOfUser = if (accounts.getCurrentUser() == null) Single.just(false) else accounts.fetchPremium()
        // This is read before the request, so setupTabs runs only for a load that starts with no
        // tabs. Reloads after a purchase only refresh the items.
        val firstLoad = tabs.isEmpty()
        disposables += Single.zip(accounts.fetchAvatars(), premiumOfUser) { loaded, isPremium -> loaded to isPremium }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showProgress() }
            .subscribe({ (loaded, isPremium) ->
                tabs = loaded
                premium = isPremium
                val built = buildTabs()
                if (firstLoad) view?.setupTabs(built)
                view?.onItemsLoaded(built)
                view?.hideProgress()
            }, ::onError)
    }

    private fun onError(error: Throwable) {
        Timber.e(error)
        view?.hideProgress()
        view?.showError()
    }

    /**
     * A colour swatch is the current code with only its colour replaced, and an image keeps the
     * current colour. Each tab lists its colours, then the AvatarHeader marker, then its images,
     * so 3 colours and 10 images give 14 items. A productId gets SUBS only for type "subs".
     */
    private fun buildTabs() = tabs.map { tab ->
        val colors = tab.colors.map { AvatarColor(avatarCode.copy(color = it)) }
        val images = tab.images.map { image ->
            val product = image.productId?.let { ProductDetails(it, if (image.type == "subs") ProductType.SUBS else ProductType.INAPP) }
            AvatarImage(AvatarCode(image.name, avatarCode.color), product)
        }
        AvatarTab(tab.tag, iconOf(tab.tag), colors + AvatarHeader + images)
    }

    private fun iconOf(tag: String) = if (tag == "animals") R.drawable.ic_avatar_tab_animals else R.drawable.ic_avatar_tab_faces

    /** Purchases of avatar images are verified by the server, then the tabs are loaded again. */
    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Only productIds of "inapp" images count, so subscription purchases are skipped here.
        // concatMapCompletable validates one purchase at a time, and the first failure goes to
        // onError without a reload.
        val products = tabs.flatMap { tab -> tab.images.filter { it.type == "inapp" }.mapNotNull { it.productId } }
        val bought = purchases.filter { it.sku in products }
        if (bought.isEmpty() || accounts.getCurrentUser() == null) return
        disposables += Observable.fromIterable(bought)
            .concatMapCompletable { accounts.validatePurchase(it.originalJson, it.signature) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showProgress() }
            .subscribe({ load() }, ::onError)
    }

    override fun onPurchaseStateChanged(sku: String, status: Int) = Unit

    override fun onDisconnected() = Unit
}
