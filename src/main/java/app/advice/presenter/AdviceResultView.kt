package app.advice.presenter

import app.model.Advice
import app.model.Comment
import app.model.User
import loading.LoadingView

interface AdviceResultView : LoadingView {
    override fun showLoading()
    override fun hideLoading()
    fun showSentAdvice(advice: Advice)
    fun showComment(comment: Comment)
    fun showAdvice(user: User)
    fun showAdviceWithText(user: User, shareTitle: String)
    fun showAdviceWithTexts(user: User, shareTitle: String, shareMessage: String)
    fun showMessage(message: String)
    fun showError(ex: Throwable)
    /**
     * usersOnline defaults to null. Implementations cannot redeclare the default, so callers that
     * omit it always pass null.
     */
    fun showResults(data: List<Any>, usersOnline: Int? = null)
    fun setVoteControls(enableUp: Boolean, enableDown: Boolean)
    fun showStatusCode(code: Int)
    fun hideVoteControls()
    fun showCommentUpdate(comment: Comment)
    fun showAdviceUpdate(user: User)
    fun showEmpty()
    fun showCommentVote(comment: Comment)
    fun showCommentReply(comment: Comment)
    fun showCommentReport(comment: Comment)
    fun showRetry()
    fun showNoNetwork()
    fun showEmptyComments()
    fun showLoginRequired()
    fun showNotAllowed()
    fun hideRefresh()
    fun showRefresh()
    fun onLoadMore()
    fun hideLoadMore()
    fun showEmptyState()
    fun hideEmptyState()
    fun showAdminOptions()
    fun showUserOptions()
}
