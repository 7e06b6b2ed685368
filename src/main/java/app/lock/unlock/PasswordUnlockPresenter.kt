/*
 * Unlocks by comparing a typed password with the stored one, or without any check after a
 * fingerprint success. Each success stamps the current time, which resets the lock timeout.
 */
package app.lock.unlock

import app.repository.ConfigDataManager
import presenter.BasePresenter

class PasswordUnlockPresenter (private val storage : ConfigDataManager) : BasePresenter<PasswordUnlockView> () {

    fun checkPassword (password : String) {
        if (password == storage.passwordLock) {
            storage.lastScreen = System.currentTimeMillis()/1000
            value?.onUnlockSuccess()
        } else {
            value?.onUnlockFailed()
        }
    }

    fun acceptUnlock () {
        storage.lastScreen = System.currentTimeMillis()/1000
        value?.onUnlockSuccess()
    }

}
