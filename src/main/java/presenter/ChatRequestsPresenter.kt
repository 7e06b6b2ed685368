/*
 * Loads chat requests for the stored language and runs accept, deny and block actions, reporting
 * to the attached view. Each action goes through act, which shows loading, runs the call on the io
 * scheduler, tells the view on success and then reloads the list. Errors from any call go to
 * onError. The view is nullable, so results arriving after detach are dropped.
 */
package presenter

import app.advice.ServerRepository
import app.prefs.LanguageStore
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import model.ChatRequest
import model.ChatUser

/** The older chat requests screen's presenter, over the same endpoints as the newer one. */
class ChatRequestsPresenter(
    private val server: ServerRepository,
    private val session: LanguageStore
) : BasePresenter<ChatRequestsView>() {

    fun load() {
        view?.showProgress()
        // Each server entry becomes a ChatRequest of ChatUser(id, name) and its message.
        disposables.add(server.findChatRequests(session.getLanguage())
            .map { list -> list.map { ChatRequest(ChatUser(it.id, it.name), it.message) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.hideProgress() }
            .subscribe({ view?.showRequests(it) }, { view?.onError(it) }))
    }

    fun acceptRequest(userId: String) =
        act(server.acceptChatRequest(session.getLanguage(), userId)) { onRequestAccepted() }

    /**
     * Deny and block share one endpoint; the final flag false denies, true blocks.
     */
    fun denyRequest(userId: String) =
        act(server.denyChatRequest(session.getLanguage(), userId, false)) { onRequestDenied() }

    fun blockUser(userId: String) =
        act(server.denyChatRequest(session.getLanguage(), userId, true)) { onUserBlocked() }

    private fun act(call: Completable, done: ChatRequestsView.() -> Unit) {
        view?.showLoading()
        disposables.add(call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view?.hideLoading() }
            .subscribe({
                view?.done()
                // Reloads so the handled request leaves the list.
                load()
            }, { view?.onError(it) }))
    }
}
