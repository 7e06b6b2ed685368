/*
 * Callbacks SignPresenter invokes for sign-in success and each failure type.
 */
package app.sign

import app.model.User
import loading.LoadingView

interface SignView: LoadingView {
    fun showSignedIn(user: User?)
    fun showError(throwable: Throwable)
    fun showConflict()
    fun showForbidden()
    fun showTooLarge()
}
