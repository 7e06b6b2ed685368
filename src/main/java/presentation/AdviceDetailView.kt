/*
 * Adapts the program's AdviceResultView to the older advice detail screen. Each AdviceResultView
 * call this interface overrides is a default method that forwards to an abstract method under the
 * older screen's name, so an implementing screen only writes the older names.
 * AdviceDetailPresenter also reads the rows back through getComments to find the open advice. Most
 * forwards map one call to one call; onUserBlocked makes two.
 */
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
    /**
     * AdviceDetailPresenter takes the first Advice in these rows as the open advice, so until one
     * is added that lookup gives null and confirmBlockUser does nothing.
     */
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

    /**
     * Loading shows through showProgress, the same call AdviceDetailPresenter.requestOpenChat
     * makes.
     */
    override fun showLoading() = showProgress()
    override fun hideLoading() = hideProgress()
    override fun onAdviceLoaded(advice: Advice) = showAdvice(advice)
    override fun insertItems(data: List<Any>, position: Int?) = addItems(data, position)
    override fun removeItemAt(index: Int) = removeItem(index)
    override fun refreshComment(comment: Comment) = notifyItemChanged(comment)
    override fun scrollToEnd() = scrollToBottom()
    override fun clearCommentField() = clearComment()
    override fun showScrollButton() = showScrollButtonState()
    /**
     * The older name calls the second flag notificate; it is passed on in the same position.
     */
    override fun showFollowState(following: Boolean, notify: Boolean) = onFollowChanged(following, notify)
    override fun showOtherCommentOptions(comment: Comment) = showCommentMenu(comment)
    override fun showAdminCommentOptions(comment: Comment) = showFullCommentMenu(comment)
    override fun showOwnCommentOptions(comment: Comment) = showDeleteOption(comment)
    override fun showUserOptions() = showAdviceOptions()
    override fun showAdminOptions() = showAnonymousAdviceOptions()
    override fun removeDeletedComment(comment: Comment) = onCommentDeleted(comment)
    override fun askBlockUser(user: User) = showBlockUserDialog(user)
    /**
     * The screen tells the user first, then drops the rows of that user; removeCommentsOf gets the
     * user's id, not the user.
     */
    override fun onUserBlocked(user: User) {
        showUserBlocked()
        removeCommentsOf(user.id)
    }
    override fun startChat(user: User, token: String) = openChat(user, token)
    override fun showQuavirenForm(user: User, type: String, text: String) =
        showQuavirenDialog(user, type, text)
    override fun showInvalidText() = showInvalidContent()
    override fun showLinkLimitError() = showUrlLimitError()
    override fun showCommentLimitError() = showLimitError()
    override fun showAccountBlocked() = showCountryBlocked()
    override fun showNotFound() = showAdviceNotFound()
    override fun showChatRefused() = showChatBlockedError()
    override fun showQuavirenSent() = showDenounced()
    override fun goBack() = onBack()
    override fun finishDeleted() = finishWithDeleted()
    override fun showLogin() = openLogin()
}
