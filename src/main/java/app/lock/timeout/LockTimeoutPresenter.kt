package app.lock.timeout

import app.repository.ConfigDataManager
import presenter.BasePresenter

class LockTimeoutPresenter(private val storage : ConfigDataManager) : BasePresenter<LockTimeoutView> () {
    private val timeoutSeconds = 5
    private var locked = false

    private fun isTimedOut () : Boolean {
        val nowInSeconds = System.currentTimeMillis()/1000
        val lastScreenSeconds = storage.lastScreen
        if (lastScreenSeconds < 0) {
            return false
        }
        return lastScreenSeconds + timeoutSeconds < nowInSeconds && storage.passwordLock != null
    }

    fun refreshLock () {
        if (isTimedOut()) {
            locked = false
            value?.showLock()
        } else {
            locked = true
            value?.hideLock()
        }
    }

    fun saveLastActive() {
        if (locked) {
            storage.lastScreen = System.currentTimeMillis() / 1000
        }
    }

}
