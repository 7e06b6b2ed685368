/*
 * Screen callbacks for the loading state, results and errors of ModerationActionPresenter's
 * actions.
 */
package app.moderation

interface ModerationActionView {
    fun showLoading()
    fun hideLoading()
    fun showError(error: Throwable)
    fun onWarned()
    fun onDeleted()
    fun onRequestDone()
}
