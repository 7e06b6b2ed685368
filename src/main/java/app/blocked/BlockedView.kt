/*
 * Callbacks for the blocked-users screen: list results, unblock confirmation, errors and unblock
 * progress.
 */
package app.blocked

import app.model.User
import app.model.UserBlocked
import loading.LoadingView

interface BlockedView : LoadingView {

    fun showBlockedUsers(users: List<UserBlocked>)
    fun showUnblocked(user: User)
    fun showError(e: Throwable)
    fun showProgress()
    fun hideProgress()

}
