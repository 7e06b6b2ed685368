/*
 * Lists what ConversationPresenter needs from its screen: loading and progress indicators, adding
 * and updating list items, scroll queries, errors and navigation back; showMessage takes messages,
 * markers, loaders or throwables.
 */
package app.conversation

import loading.LoadingView
import app.model.HistoricMessage

interface ConversationView : LoadingView {

    fun showLoadingOlder()

    fun showConflictError()

    fun showProgressDialog()

    fun hideProgressDialog()

    fun onConversationDeleted()

    fun onConversationBlocked()

    fun onNewMessages()

    fun showMessage(message: Any, mergeWithLatest: Boolean = false)

    fun showError(e: Throwable)

    fun updateMessage(message: HistoricMessage)

    fun scrollToBottom()

    fun isAtBottom(): Boolean

    fun hideLoadingOlder()

    fun goBack()

    fun onHistoryLoaded()
}
