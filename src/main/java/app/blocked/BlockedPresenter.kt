/*
 * Presents the blocked-users list and lets a user be unblocked, running repository calls through
 * RxUtils schedulers and sending results to the attached view. The loading transformer is bound to
 * the view on attach and composed into the list load, so that load drives the loading state, while
 * unblocking shows and hides its own progress. Each subscription joins compositeDisposable, and
 * view calls are skipped when no view is attached.
 */
package app.blocked

import app.model.User
import app.model.UserBlocked
import app.repository.BlockRepository
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.plusAssign
import loading.LoadingTransformer
import presenter.BasePresenter

class BlockedPresenter(private val blockSource: BlockRepository) : BasePresenter<BlockedView>() {

    private val loading = LoadingTransformer<List<UserBlocked>>()

    override fun attachView(view: BlockedView) {
        super.attachView(view)
        compositeDisposable += loading.bind(view)
    }

    fun loadBlocked() {
        compositeDisposable += blockSource.loadBlocks()
                .compose(RxUtils.singleSchedulers())
                .compose(loading)
                .subscribe({
                    view?.showBlockedUsers(it)
                }, {
                    view?.showError(it)
                })
    }

    fun unblockUser(user: User) {
        compositeDisposable += blockSource.unblock(user)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showProgress() }
                .doFinally { view?.hideProgress() }
                .subscribe({
                    view?.showUnblocked(user)
                }, {
                    view?.showError(it)
                })
    }

}
