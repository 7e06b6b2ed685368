/*
 * View contract for a screen that shows an advice and its comments. The presenter drives it
 * through loading state, list changes (inserting, refreshing, removing and scrolling), option
 * menus for own, other and admin comments, and user actions such as blocking or chat. A set of
 * specific notices covers limits, refusals, deletions and login.
 */
package app.advice.presenter

import app.model.Advice
import app.model.Comment
import app.model.User
import loading.LoadingView

interface AdviceResultView : LoadingView {
    /**
     * Redeclared from LoadingView without changes.
     */
    override fun showLoading()
    override fun hideLoading()
    fun onAdviceLoaded(advice: Advice)
    fun refreshComment(comment: Comment)
    fun onUserBlocked(user: User)
    fun startChat(user: User, token: String)
    fun showQuavirenForm(user: User, type: String, text: String)
    fun showMessage(message: String)
    fun showError(ex: Throwable)
    /**
     * position defaults to null. Implementations cannot redeclare the default, so callers that
     * omit it always pass null.
     */
    fun insertItems(data: List<Any>, position: Int? = null)
    fun showFollowState(following: Boolean, notify: Boolean)
    /**
     * Takes a list index, while removeDeletedComment identifies the item by the Comment itself.
     */
    fun removeItemAt(index: Int)
    fun clearCommentField()
    fun showOtherCommentOptions(comment: Comment)
    fun askBlockUser(user: User)
    fun scrollToEnd()
    fun showOwnCommentOptions(comment: Comment)
    fun showAdminCommentOptions(comment: Comment)
    fun removeDeletedComment(comment: Comment)
    fun goBack()
    fun showInvalidText()
    fun showLinkLimitError()
    fun showCommentLimitError()
    fun showAccountBlocked()
    fun showNotFound()
    fun showChatRefused()
    fun showQuavirenSent()
    fun showScrollButton()
    fun finishDeleted()
    fun showLogin()
    fun showAdminOptions()
    fun showUserOptions()
}
