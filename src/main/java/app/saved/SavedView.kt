/*
 * Callbacks for the saved notifications screen: items, empty, forbidden, deletion progress and
 * errors.
 */
package app.saved

import app.model.Notification
import loading.LoadingView

interface SavedView : LoadingView {

    fun showItems(items: List<Notification>)
    fun showEmpty()
    fun showForbidden()
    fun showDeleting()
    fun hideDeleting()
    fun showError(e: Throwable)

}
