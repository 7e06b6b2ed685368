/*
 * Loads status groups from the user account source and sends the flattened list to the view. It
 * refetches whenever an emoji purchase event arrives on the bus. It also sets or clears the user's
 * status while showing progress. setValue must be called before any load so that the loading
 * transformer is bound to the view. Every subscription is added to disposables.
 */
package app.status

import app.model.GroupStatus
import app.model.PurchaseEvent
import app.model.Status
import app.repository.UserAccountManager
import com.landatro.ombroamigo.util.EventBus
import com.landatro.ombroamigo.util.RxUtils
import loading.LoadingTransformer
import presenter.BasePresenter
import rxutil.plusAssign

class StatusPresenter(private val userSource: UserAccountManager, private val rxBus: EventBus) : BasePresenter<StatusView>() {

  private val loadingTransformer = LoadingTransformer<List<GroupStatus>>()

  override fun setValue(view: StatusView) {
    super.setValue(view)

    // Connects the transformer's loading state to this view.
    disposables += loadingTransformer.bind(view)
  }

  fun loadStatus() {
    // Each call to loadStatus adds its own bus subscription in addition to the first fetch.
    disposables += rxBus.receive(PurchaseEvent::class.java)
        .filter(EmojiEventFilter)
        .compose(RxUtils.observableSchedulers<PurchaseEvent>())
        .subscribe { fetchStatus() }

    fetchStatus()
  }

  private fun fetchStatus() {
    disposables += userSource.fetchStatusGroups()
        .compose(RxUtils.singleSchedulers<List<GroupStatus>>())
        .compose(loadingTransformer)
        .map(GroupListMapper)
        .subscribe({ view?.showGroups(it) }, { view?.showError(it) })
  }

  fun sendStatus(status: Status) {
    disposables += userSource.updateStatus(status)
        .compose(RxUtils.completableSchedulers())
        .doOnSubscribe { view?.showProgress() }
        .doFinally { view?.hideProgress() }
        .subscribe({ view?.showContent() }, { view?.showError(it) })
  }

  fun removeStatus() {
    disposables += userSource.clearStatus()
        .compose(RxUtils.completableSchedulers())
        .doOnSubscribe { view?.showProgress() }
        .doFinally { view?.hideProgress() }
        .subscribe({ view?.showContent() }, { view?.showError(it) })
  }
}
