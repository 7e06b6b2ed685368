/*
 * Loads advices page by page for a category, query and order, and adds ad and loader rows to each
 * page. It also loads the category list with a leading entry for all categories. Each successful
 * load advances page, lastRequest and hasMore, and reset clears them before a new filter loads. A
 * 30-second tick is republished through timer, and ad purchase events reset the view.
 */
package app.advice2

import android.graphics.Color
import com.landatro.ombroamigo.util.EventBus
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import app.model.AdItem
import app.model.Category
import app.model.LoaderItem
import app.model.PurchaseEvent
import presenter.BasePresenter
import app.repository.AdviceRepository
import app.repository.CategoryRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager

class AdvicePresenter(
        private val adviceSource: AdviceRepository,
        private val userSource: UserAccountManager,
        private val categorySource: CategoryRepository,
        private val configSource: ConfigDataManager,
        rxBus: EventBus
): BasePresenter<AdviceView>() {

    /**
     * Holds the running advice load so that loadAdvices or reset can cancel it before another
     * starts.
     */
    private var loadSubscription: Disposable? = null

    /**
     * Page to request next; null means nothing has loaded yet and is sent as page 1.
     */
    var page: Int? = null

    /**
     * Creation date of the last advice received, passed with the next fetch; null before the first
     * page or after an empty one.
     */
    var lastRequest: Date? = null

    val timer = PublishSubject.create<Unit>()

    /**
     * Becomes false once a page returns any count other than 16, and stops further loads until
     * reset.
     */
    private var hasMore: Boolean = true

    init {
        // ticks every 30 seconds
        disposables += Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timer.onNext(Unit)
                }

        // Only purchase events whose type is "ads" reset the view.
        val sub2 = rxBus.receive(PurchaseEvent::class.java)
                .filter { it.type == "ads" }
                .compose(RxUtils.observableSchedulers())
                .subscribe { view?.resetState() }
        disposables += sub2
    }

    /**
     * Yields the given id, or every category id joined by commas: categories 3 and 7 give "3,7", a
     * null id adds an empty entry, and no categories give an empty string.
     */
    private fun resolveCategoryId(categoryId: String?) = if (categoryId != null) {
        Single.just(categoryId)
    } else { // no category selected: join the ids of all categories
        categorySource.getCategories().toObservable()
                .flatMapIterable { it }
                .map { it.id?.toString() ?: "" }
                .reduce { t1, t2 -> "$t1,$t2" }
                .toSingle("")
    }

    fun loadAdvices(categoryId: String?, query: String?,
                    order: String?) {
        // Paging is exhausted, so no request is made and any spinner is hidden.
        if (!hasMore) {
            view?.hideLoading()
            return
        }

        view?.showLoading()

        loadSubscription?.dispose()

        loadSubscription = resolveCategoryId(categoryId)
                .flatMap { ids -> adviceSource.fetchAdvices(ids, query, order, page ?: 1, lastRequest) }
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(3))
                .doOnSubscribe {
                    view?.hideEmptyState()
                }
                .subscribe({ result ->
                    if (page == null && result.isEmpty()) {
                        view?.let {
                            it.showEmptyState()
                        }
                    }

                    // Moves to the next page: null becomes 2, and 2 becomes 3.
                    page = (page ?: 1) + 1
                    lastRequest = result.lastOrNull()
                            ?.created
                    hasMore = result.size == 16

                    view?.hideLoading()
                    if (result.isNotEmpty()) {
                        view?.let {
                            val items = ArrayList<Any>()
                            items.addAll(result)
                            // Inserting at index 4 and then every 5 puts an ad after each fourth
                            // advice; 8 advices get ads at indexes 4 and 9, the last one at the
                            // end.
                            if (configSource.showAdsType1()) {
                                // an ad after every four items
                                var i = 4
                                while (i < items.size + 1) {
                                    items.add(i, AdItem())
                                    i += 5
                                }
                            }

                            items.add(LoaderItem())

                            it.showAdvices(items)
                        }
                    }
                }, { error ->
                    view?.hideLoading()
                    view?.let {
                        // The error itself becomes the only list row, alongside the error
                        // callback.
                        val items = ArrayList<Any>()
                        items.add(error)

                        it.showAdvices(items)
                    }
                    view?.showError(error)
                })

        disposables += loadSubscription!!
    }

    fun loadCategories() {
        disposables += categorySource.loadCategories()
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(3))
                .doOnSubscribe {
                    view?.showCategoriesLoading()
                }
                .doOnComplete {
                    view?.hideCategoriesLoading()
                }
                .subscribe({ result ->
                    view?.let {
                        val items = ArrayList<Category>()
                        // The prepended entry has a null id, so selecting it loads with every
                        // category id joined.
                        items.add(Category(null, view?.getAllCategoriesName() ?: "", Color.BLACK,
                                "all.jpg", false))
                        items.addAll(result)
                        it.showCategories(items)
                    }
                }, { error ->
                    view?.showCategoriesError(error)
                })
    }

    fun isRestricted(category: Category): Boolean {
        if (category.adult) {
            val user = userSource.getCurrentUser()
            // Only adult categories are checked; a missing user or age counts as 0, so the
            // category is restricted.
            val age = user?.age ?: 0
            if (age < 18) {
                return true
            }
        }

        return false
    }

    /**
     * Clears the paging state, shows a single loader row, then cancels any load still running.
     */
    fun reset() {
        page = null
        lastRequest = null
        hasMore = true
        view?.showAdvices(listOf(LoaderItem()))
        loadSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun reloadIfAllowed() {
        // Resets the view and reloads categories only when consumeRecentChange returns true.
        if(configSource.consumeRecentChange()) {
            view?.resetState()
            loadCategories()
        }
    }
}
