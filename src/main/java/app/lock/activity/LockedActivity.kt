/*
 * Puts a lock fragment over any subclass screen when a timeout presenter says so. onStart attaches
 * this activity to the presenter, onPostResume asks it to decide, onPause records the last active
 * time and onStop detaches it. The presenter replies through showLock and hideLock.
 */
package app.lock.activity

import app.base.NightModeActivity
import app.lock.screen.LockScreenFragment
import app.lock.timeout.LockTimeoutPresenter
import app.lock.timeout.LockTimeoutView
import javax.inject.Inject

open class LockedActivity : NightModeActivity() , LockTimeoutView{
    @Inject
    lateinit var baseLockedPresenter : LockTimeoutPresenter

    private var lockScreen : LockScreenFragment? = null

    override fun onStart() {
        super.onStart()
        baseLockedPresenter.setValue(this)
    }

    override fun onStop() {
        baseLockedPresenter.clear()
        super.onStop()
    }

    override fun onPostResume() {
        super.onPostResume()
        baseLockedPresenter.refreshLock()
    }

    override fun onPause() {
        baseLockedPresenter.saveLastActive()
        super.onPause()
    }

    override fun showLock() {
        // Looks the fragment up by tag first, so repeated showLock calls never stack a second lock
        // fragment.
        lockScreen = supportFragmentManager.findFragmentByTag("lock") as LockScreenFragment?
        if (lockScreen == null) {
            lockScreen = LockScreenFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, lockScreen!!, "lock")
                    .commit()
        }
    }

    /**
     * Public so the lock fragment can ask for a fresh check after unlocking.
     */
    fun refreshLock () {
        baseLockedPresenter.refreshLock()
    }

    override fun hideLock() {
        lockScreen = supportFragmentManager.findFragmentByTag("lock") as LockScreenFragment?
        lockScreen?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

}
