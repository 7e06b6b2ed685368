/*
 * Saves a new password after stamping the current time in seconds, then notifies the attached
 * view.
 */
package app.lock.create

import app.repository.ConfigDataManager
import presenter.BasePresenter

class PasswordCreatePresenter (private val storage : ConfigDataManager) : BasePresenter<PasswordCreateView> () {
    fun createPassword (password : String) {
        storage.lastScreen = System.currentTimeMillis()/1000
        storage.passwordLock = password
        value?.onPasswordCreated()
    }

}
