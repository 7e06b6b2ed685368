/*
 * Decides lock or unlock from the stored last-active seconds. saveLastActive stamps the time only
 * while unlocked, so a showing lock never resets the clock.
 */
package app.lock.timeout

import app.repository.ConfigDataManager
import presenter.BasePresenter

class LockTimeoutPresenter(private val storage : ConfigDataManager) : BasePresenter<LockTimeoutView> () {
    private val timeoutSeconds = 5
    private var unlocked = false

    private fun isTimedOut () : Boolean {
        val nowInSeconds = System.currentTimeMillis()/1000
        val lastScreenSeconds = storage.lastScreen
        // A negative stored time means the screen never locks.
        if (lastScreenSeconds < 0) {
            return false
        }
        // Example with last 100 and timeout 5: at 106, 105 < 106 locks; at 105 it stays open. A
        // null password never locks.
        return lastScreenSeconds + timeoutSeconds < nowInSeconds && storage.passwordLock != null
    }

    fun refreshLock () {
        if (isTimedOut()) {
            unlocked = false
            value?.showLock()
        } else {
            unlocked = true
            value?.hideLock()
        }
    }

    fun saveLastActive() {
        if (unlocked) {
            storage.lastScreen = System.currentTimeMillis() / 1000
        }
    }

}
