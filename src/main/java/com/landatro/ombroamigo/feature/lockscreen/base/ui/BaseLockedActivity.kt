package com.landatro.ombroamigo.feature.lockscreen.base.ui

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.lock.timeout.LockTimeoutPresenter
import app.lock.timeout.LockTimeoutView
import app.lock.unlock.PasswordUnlockPresenter
import app.lock.unlock.PasswordUnlockView
import app.ui.show
import com.landatro.ombroamigo.OmbroApplication
import databinding.FragmentLockScreenBinding

/**
 * The androidx screens' counterpart of app.lock.activity.LockedActivity: the same lock timeout,
 * and the lock screen's layout laid over the content while the app is locked.
 */
open class BaseLockedActivity : AppCompatActivity(), LockTimeoutView, PasswordUnlockView {
    private val storage by lazy { OmbroApplication.instance.coreComponent.configDataManager() }
    private val lockPresenter by lazy { LockTimeoutPresenter(storage) }
    private val unlockPresenter by lazy { PasswordUnlockPresenter(storage) }
    private var lockScreen: FragmentLockScreenBinding? = null

    /** What the screen was opened for (a notification's content), or null. */
    open fun readToken(): model.Token? = null

    /** Whether the screen shows in the night theme. */
    fun isDarkMode() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    override fun onStart() {
        super.onStart()
        lockPresenter.setValue(this)
    }

    override fun onStop() {
        lockPresenter.clear()
        super.onStop()
    }

    override fun onPostResume() {
        super.onPostResume()
        lockPresenter.refreshLock()
    }

    override fun onPause() {
        lockPresenter.saveLastActive()
        super.onPause()
    }

    override fun showLock() {
        if (lockScreen != null) return
        val content = findViewById<ViewGroup>(android.R.id.content)
        lockScreen = FragmentLockScreenBinding.inflate(layoutInflater, content, true).apply {
            root.isClickable = true
            groupFinger.visibility = View.GONE
            btnCreate.setOnClickListener { unlockPresenter.checkPassword(txtPassword.text.toString()) }
        }
        unlockPresenter.setValue(this)
    }

    override fun hideLock() {
        lockScreen?.let { (it.root.parent as ViewGroup).removeView(it.root) }
        lockScreen = null
        unlockPresenter.clear()
    }

    override fun onUnlockSuccess() {
        lockPresenter.refreshLock()
    }

    /** The user's account is blocked (punished): says so, with the reason when there is one. */
    fun showPunishDialog(reason: String?) {
        android.app.AlertDialog.Builder(this)
            .setTitle(com.landatro.ombroamigo.R.string.punishedTitle)
            .setMessage(reason ?: getString(com.landatro.ombroamigo.R.string.punishedMessage))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onUnlockFailed() {
        lockScreen?.txtHelper?.show()
        lockScreen?.txtPassword?.text?.clear()
    }
}
