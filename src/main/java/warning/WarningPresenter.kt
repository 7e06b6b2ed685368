/*
 * Loads a warning by id for a WarningView. It drops the stored warning notification action for
 * that id, then fetches the warning and shows loading, the result or the error.
 */
package warning

import com.landatro.ombroamigo.util.RxUtils
import app.model.NotificationAction
import presenter.BasePresenter
import app.repository.WarningRepository
import app.repository.NotificationManager
import rxutil.plusAssign

class WarningPresenter(private val warningSource: WarningRepository,
                       private val notificationSource: NotificationManager) : BasePresenter<WarningView>() {

    fun loadWarning(uid: String) {
        notificationSource.removeAction(NotificationAction.WARNING, uid)

        disposables += warningSource.getProfile(uid)
            .compose(RxUtils.singleSchedulers())
            .doOnSubscribe { view?.showLoading() }
            .doFinally { view?.hideLoading() }
            .subscribe({ view?.showWarning(it) }, { view?.showError(it) })
    }
}
