package presentation

import app.advice.presenter.AdviceResultView
import app.model.Advice
import app.model.Comment
import app.model.User

/**
 * The older advice detail screen's view: the program's AdviceResultView, each of its calls handed
 * on to the older screen's name for the same thing.
 */
interface AdviceDetailView : AdviceResultView {
    fun addItems(data: List<Any>, pos: Int?)
    fun scrollToBottom()
    fun showAdvice(advice: Advice)
    fun notifyItemChanged(item: Any)
    fun removeItem(index: Int)
    fun removeCommentsOf(userId: String)
    fun getComments(): List<Any>
    fun clearComment()
    fun showCommentMenu(comment: Comment)
    fun showFullCommentMenu(comment: Comment)
    fun showDeleteOption(comment: Comment)
    fun showAdviceOptions()
    fun showAnonymousAdviceOptions()
    fun onCommentDeleted(comment: Comment)
    fun onFollowChanged(following: Boolean, notificate: Boolean)
    fun showLimitError()
    fun showUrlLimitError()
    fun showInvalidContent()
    fun showCountryBlocked()
    fun finishWithDeleted()
    fun openProfile(user: User)
    fun openChat(user: User, token: String)
    fun openLogin()
    fun showChatBlocked()
    fun showChatBlockedError()
    fun showChatPermissionDialog(userId: String)
    fun showRequestCreated()
    fun showScrollButtonState()
    fun showQuavirenDialog(user: User, type: String, text: String)
    fun showBlockUserDialog(user: User)
    fun showUserBlocked()
    fun showDenounced()
    fun showAdviceNotFound()
    fun showProgress()
    fun hideProgress()
    fun onBack()
    fun onEmpty()

    /** The list always holds the advice, so there is no empty state to draw. */
    fun showEmptyState(message: String?) {}

    override fun showLoading() = showProgress()
    override fun hideLoading() = hideProgress()
    override fun showSentAdvice(advice: Advice) = showAdvice(advice)
    override fun showResults(data: List<Any>, usersOnline: Int?) = addItems(data, usersOnline)
    override fun showStatusCode(code: Int) = removeItem(code)
    override fun showComment(comment: Comment) = notifyItemChanged(comment)
    override fun showEmpty() = scrollToBottom()
    override fun hideVoteControls() = clearComment()
    override fun hideLoadMore() = showScrollButtonState()
    override fun setVoteControls(enableUp: Boolean, enableDown: Boolean) = onFollowChanged(enableUp, enableDown)
    override fun showCommentUpdate(comment: Comment) = showCommentMenu(comment)
    override fun showCommentReply(comment: Comment) = showFullCommentMenu(comment)
    override fun showCommentVote(comment: Comment) = showDeleteOption(comment)
    override fun showUserOptions() = showAdviceOptions()
    override fun showAdminOptions() = showAnonymousAdviceOptions()
    override fun showCommentReport(comment: Comment) = onCommentDeleted(comment)
    override fun showAdviceUpdate(user: User) = showBlockUserDialog(user)
    override fun showAdvice(user: User) {
        showUserBlocked()
        removeCommentsOf(user.id)
    }
    override fun showAdviceWithText(user: User, shareTitle: String) = openChat(user, shareTitle)
    override fun showAdviceWithTexts(user: User, shareTitle: String, shareMessage: String) =
        showQuavirenDialog(user, shareTitle, shareMessage)
    override fun showNoNetwork() = showInvalidContent()
    override fun showEmptyComments() = showUrlLimitError()
    override fun showLoginRequired() = showLimitError()
    override fun showNotAllowed() = showCountryBlocked()
    override fun hideRefresh() = showAdviceNotFound()
    override fun showRefresh() = showChatBlockedError()
    override fun onLoadMore() = showDenounced()
    override fun showRetry() = onBack()
    override fun showEmptyState() = finishWithDeleted()
    override fun hideEmptyState() = openLogin()
}
