/*
 * Callbacks for settings: user and settings display, saved profile, deleted account, taken
 * username, logout and errors.
 */
package app.settings

import app.model.Category
import app.model.Config
import app.model.User
import loading.LoadingView

interface SettingsView : LoadingView {

    fun showUser(user: User)
    fun showSettings(user: User, categories: List<Category>, config: Config)
    fun showError(e: Throwable)
    fun showProfileSaved()
    fun showAccountDeleted()
    fun showUsernameTaken()
    fun showLoggedOut()

}
