package presentation

import app.advice.presenter.AdvicePresenter
import app.model.Advice
import app.model.Comment
import app.model.User
import app.repository.ChatRepository
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.rxkotlin.addTo

/**
 * The older advice detail screen's presenter: the program's AdvicePresenter, under the names that
 * screen calls.
 */
class AdviceDetailPresenter(private val presenter: AdvicePresenter, private val chats: ChatRepository) {

    private var view: AdviceDetailView? = null

    /** The open advice: the view's list starts with it once it is loaded. */
    private val advice get() = view?.getComments()?.firstOrNull { it is Advice } as Advice?

    fun attach(view: AdviceDetailView) {
        this.view = view
        presenter.attach(view)
    }

    fun detach() {
        view = null
        presenter.detach()
    }

    fun start(id: String?, advice: Advice?) = presenter.loadAdvice(id, advice)

    fun loadPage(advice: Advice, position: Int) = presenter.loadComments(advice, position)

    fun loadComments(advice: Advice, position: Int) = presenter.loadComments(advice, position)

    fun refreshes() = presenter.refreshSubject

    fun sendComment(advice: Advice, text: String) = presenter.sendComment(advice, text)

    /** A tap on a comment: reveals a hidden one, resends a failed one, else offers its options. */
    fun handleCommentTap(advice: Advice, comment: Comment) = presenter.handleCommentTap(advice, comment)

    fun voteComment(advice: Advice, oldComment: Comment, comment: Comment) =
        presenter.voteComment(advice, oldComment, comment)

    /** A tap on the advice: offers its options. */
    fun onAdviceTapped(advice: Advice) = presenter.onAdviceTapped(advice)

    fun deleteComment(advice: Advice, comment: Comment) = presenter.deleteComment(advice, comment)

    fun deleteAdvice(advice: Advice) = presenter.deleteAdvice(advice)

    fun canDelete(advice: Advice?) = presenter.canDeleteAdvice(advice)

    fun canQuaviren(advice: Advice?) = presenter.isAdviceFromOthers(advice)

    fun setFollow(advice: Advice, follow: Boolean) = presenter.toggleFollow(advice, !follow)

    fun loadFollowState(advice: Advice) {
        presenter.checkFollowStatus(advice)
        presenter.subscribeRealtime(advice)
    }

    fun pause() = presenter.stopObserving()

    fun markAdviceRead(advice: Advice, comment: Comment) = presenter.markAdviceRead(advice, comment)

    fun exitAdviceChat() = presenter.leaveAdviceChat()

    fun isBannerEnabled() = presenter.isCommentingEnabled()

    fun openChat(user: User) = presenter.createChat(user)

    fun quaviren(user: User, type: String, text: String) = presenter.onQuavirenRequested(user, type, text)

    fun sendQuaviren(user: User, adviceId: String?, type: String, reason: String, text: String) =
        presenter.quavirenUser(user, adviceId, type, reason, text)

    fun blockUser(user: User) = presenter.onBlockRequested(user)

    fun confirmBlockUser(user: User) {
        advice?.let { presenter.blockUser(it, user) }
    }

    fun translateText(text: String) = presenter.translateMessage(text)

    /** Opens the chat with that user and sends the request's text as its first message. */
    fun requestOpenChat(userId: String, text: String) {
        chats.fetchToken(userId)
            .flatMapCompletable { chats.sendMessage(it, text) }
            .compose(RxUtils.completableSchedulers())
            .doOnSubscribe { view?.showProgress() }
            .doFinally { view?.hideProgress() }
            .subscribe({ view?.showRequestCreated() }, {
                // 409: the user blocked chats with the caller.
                if (it is RetrofitException && it.code == 409) view?.showChatBlocked() else view?.showError(it)
            })
            .addTo(presenter.disposables)
    }

    fun onUserClicked(user: User) {
        view?.openProfile(user)
    }
}
