/*
 * Runs moderator actions on a user: ban, warning message and data deletion, each through
 * RxUtils.completableSchedulers. Each action shows loading on subscribe, calls onRequestDone when
 * it ends either way, then reports success or the error to the view. Subscriptions go into the
 * shared disposables, so several actions can run at once.
 */
package app.moderation

import app.repository.WarningRepository
import app.repository.UserRepository
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import presenter.BasePresenter

class ModerationActionPresenter(
    private val quavirenSource: UserRepository,
    private val warningSource: WarningRepository
) : BasePresenter<ModerationActionView>() {

    fun banUser(userId: String, isPermanent: Boolean) {
        disposables += quavirenSource
            .setUserBlocked(userId, isPermanent)
            .compose(RxUtils.completableSchedulers())
            .doOnSubscribe {
                view?.showLoading()
            }
            .doOnTerminate {
                // doOnTerminate runs before the subscriber, so onRequestDone comes before
                // hideLoading or showError.
                view?.onRequestDone()
            }
            .subscribe({
                // A successful ban only hides loading; warn and deleteData have their own success
                // callbacks instead.
                view?.hideLoading()
            }, {
                view?.showError(it)
            })

    }

    fun warn(userId: String, message: String) {
        disposables += warningSource
            .sendMessage(userId, message)
            .compose(RxUtils.completableSchedulers())
            .doOnSubscribe {
                view?.showLoading()
            }
            .doOnTerminate {
                view?.onRequestDone()
            }
            .subscribe({
                view?.onWarned()
            }, {
                view?.showError(it)
            })

    }

    fun deleteData(userId: String, keepMessages: Boolean, keepUser: Boolean) {
        // keepMessages and keepUser are passed unchanged to deleteUserData.
        disposables += quavirenSource
            .deleteUserData(userId, keepMessages, keepUser)
            .compose(RxUtils.completableSchedulers())
            .doOnSubscribe {
                view?.showLoading()
            }
            .doOnTerminate {
                view?.onRequestDone()
            }
            .subscribe({
                view?.onDeleted()
            }, {
                view?.showError(it)
            })
    }

}
