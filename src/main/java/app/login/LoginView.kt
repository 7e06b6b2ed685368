package app.login

import loading.LoadingView

interface LoginView: LoadingView {
    /**
     * Receives the user's name, as passed by onLoggedIn.
     */
    fun showLoggedIn(name: String)
    fun showAccountNotFound(provider: String, token: String)
    fun showError(throwable: Throwable)
    fun showForbidden()
    fun showNotAcceptable()
}
