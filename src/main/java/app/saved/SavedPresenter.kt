package app.saved

import app.model.Notification
import app.repository.NotificationManager
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import loading.LoadingTransformer
import presenter.BasePresenter

class SavedPresenter(private val source: NotificationManager) : BasePresenter<SavedView>() {

    /**
     * One transformer serves both attachView and loadAll, so the fetch's loading state reaches
     * whichever view is bound.
     */
    private val loadingTransformer = LoadingTransformer<List<Notification>>()

    override fun attachView(view: SavedView) {
        super.attachView(view)
        compositeDisposable += loadingTransformer.bind(view)
    }

    fun loadAll() {
        // Only the fetch goes through the loading transformer; deleteAll drives showDeleting and
        // hideDeleting itself.
        compositeDisposable += source.fetchNotifications()
                .compose(RxUtils.singleSchedulers())
                .compose(loadingTransformer)
                .subscribe({
                    // Remember the item date, then show items
                    source.updateLastNotificationDate(it.firstOrNull()?.updatedAt)
                    // The date is stored before the view is updated, and is null when the list is
                    // empty.
                    view?.showItems(it)
                }, {
                    // Show forbidden or error messages
                    if (it is RetrofitException && it.statusCode() == 403) {
                        // Only a RetrofitException with status 403 counts as forbidden; every
                        // other failure goes to showError.
                        view?.showForbidden()
                    } else {
                        view?.showError(it)
                    }
                })
    }

    fun deleteAll() {
        compositeDisposable += source.clearNotifications()
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showDeleting() }
                .doFinally { view?.hideDeleting() }
                .subscribe({
                    // Show empty list with no items
                    view?.showItems(mutableListOf())
                    // No refetch happens: the list is cleared locally. hideDeleting runs through
                    // doFinally on success, error or disposal.
                    view?.showEmpty()
                }, { view?.showError(it) })
    }

}
