/*
 * Callbacks the chat requests presenter makes into its screen.
 */
package presenter

import model.ChatRequest

interface ChatRequestsView {
    fun showRequests(chatRequests: List<ChatRequest>)
    fun onRequestAccepted()
    fun onUserBlocked()
    fun onRequestDenied()
    fun showLoading()
    fun hideLoading()
    fun showProgress()
    fun hideProgress()
    fun onError(throwable: Throwable)
}
