/*
 * Loads followed advices page by page and hands each batch to the attached AdviceView, with AdItem
 * entries inserted when the config allows and a trailing LoaderItem. Paging state lives in page
 * and hasMore across loadNextPage calls, and refresh clears it and cancels the running load. A
 * 30-second timer ticks pageSubject, and ads purchases or follow changes make the view reset.
 */
package advicelist

import com.landatro.ombroamigo.util.EventBus
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import app.model.AdItem
import app.model.LoaderItem
import app.model.PurchaseEvent
import presenter.BasePresenter
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import java.util.concurrent.TimeUnit

class AdvicePresenter constructor(private val adviceSource: AdviceRepository, private val configSource: ConfigDataManager,
                                  rxBus: EventBus) : BasePresenter<AdviceView>() {

    /**
     * Null until the first successful load or after refresh, and loadNextPage then requests page
     * 1.
     */
    private var page: Int? = null
    private var loadSubscription: Disposable? = null
    private var hasMore = true

    private val pageSubject = PublishSubject.create<Unit>()
    fun getPageSignal(): PublishSubject<Unit> {
        return pageSubject
    }

    init {
        // Ticks pageSubject on the main thread every 30 seconds for subscribers of getPageSignal.
        val timerResetSubscription = Observable
                .interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pageSubject.onNext(Unit) }
        disposables += timerResetSubscription

        // Only purchase events whose type is ads reach resetState.
        val purchaseSubscription = rxBus
                .receive(PurchaseEvent::class.java)
                .filter(PurchaseEventFilter)
                .compose(RxUtils.observableSchedulers())
                .subscribe {
                    view?.resetState()
                }
        disposables += purchaseSubscription
    }

    fun loadNextPage() {
        if (!hasMore) {
            view?.hideLoading()
            return
        }

        view?.showLoading()
        // Each call overwrites loadSubscription, so refresh cancels only the latest load.
        val subscription = adviceSource.fetchFollowedAdvices(page ?: 1)
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(3))
                .doOnSubscribe { view?.showRefreshing() }
                .subscribe({ advices ->
                    if (page == null && advices.isEmpty()) {
                        view?.showEmpty()
                    }

                    page = (page ?: 1) + 1
                    // Only a full page of 16 keeps paging on, while 9 results end it.
                    hasMore = (advices.size == 16)

                    view?.hideLoading()
                    if (advices.isNotEmpty()) {
                        view?.let { adviceView ->
                            val resultList = mutableListOf<Any>()
                            resultList.addAll(advices)

                            if (configSource.showAdsType1()) {
                                // insert an ad after every fourth advice
                                var position = 4
                                // With 16 advices, ads land at indices 4, 9, 14 and 19, so each ad
                                // follows four advices.
                                while (position < resultList.size + 1) {
                                    resultList.add(position, AdItem())
                                    position += 5
                                }
                            }

                            resultList.add(LoaderItem())
                            adviceView.showAdvices(resultList)
                        }
                    }
                },
                        { error ->
                            view?.hideLoading()
                            view?.showAdvices(arrayListOf<Any>(error))
                            view?.showError(error)
                        })
        loadSubscription = subscription
        disposables += subscription
    }

    /**
     * No fetch starts here, and the next loadNextPage call loads page 1 again.
     */
    fun refresh() {
        page = null
        hasMore = true
        view?.showAdvices(listOf(LoaderItem()))

        if (loadSubscription != null && loadSubscription?.isDisposed == false) {
            loadSubscription?.dispose()
        }
    }

    /**
     * A true result from consumeFollowChange makes the view reset its state.
     */
    fun reloadIfConfigChanged() {
        if (configSource.consumeFollowChange()) {
            view?.resetState()
        }
    }
}
