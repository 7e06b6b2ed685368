/*
 * Runs a two-step PIN creation screen where the user types a code, taps Next to keep it, then
 * types it again to confirm. A text watcher enables Next only at four or more characters, and the
 * keyboard Done or Enter action forwards to that same button. The click handler uses the password
 * field to tell which step it is in. Only a matching confirmation reaches
 * presenter.createPassword, and onPasswordCreated closes the screen.
 */
package com.landatro.ombroamigo.feature.lockscreen.create.ui

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.AlertHelper
import app.ui.SimpleTextWatcher
import app.ui.setVisible
import app.ui.show
import app.ui.toastResource
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_lock_screen_create.*
import app.lock.activity.LockedActivity
import app.lock.create.PasswordCreatePresenter
import app.lock.create.PasswordCreateView

class LockScreenCreateActivity : LockedActivity(), PasswordCreateView {

    @Inject lateinit var presenter: PasswordCreatePresenter

    /**
     * Empty until the first Next tap; a non-empty value means the screen is in the confirmation
     * step.
     */
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_screen_create)
        // Injection fills presenter, so it has to run before attachView.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        setupListeners()
    }

    private fun setupListeners() {
        btnClose.setOnClickListener { finish() }
        txtPassword.addTextChangedListener(SimpleTextWatcher().apply {
            setAfterTextChangedListener { pin ->
                txtHelper.setVisible(pin.length < 4)
                btnNext.isEnabled = pin.length >= 4
                // Any edit removes the red error tint left by a mismatched confirmation.
                txtPassword.background.clearColorFilter()
            }
        })
        txtPassword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Forwarding only when enabled keeps the four-character minimum for keyboard
                // submission too.
                if (btnNext.isEnabled) {
                    btnNext.performClick()
                }
                AlertHelper.hideKeyboard(txtPassword)
            }
            // Returning false leaves the action unconsumed, so default handling still runs.
            false
        }
        // The first tap stores the password, the second one checks the confirmation against it
        btnNext.setOnClickListener {
            if (password.isNotEmpty()) {
                // A mismatch keeps the stored first entry, so the user can retry the confirmation
                // without starting over.
                if (password != txtPassword.text.toString()) {
                    txtHelper.text = getText(R.string.invalid_password)
                    txtHelper.show()
                    txtPassword.background.setColorFilter(ContextCompat.getColor(this, R.color.error), PorterDuff.Mode.SRC_ATOP)
                } else {
                    presenter.createPassword(password)
                }
            } else {
                password = txtPassword.text.toString()
                // Clearing the field fires the text watcher, which shows the hint and disables
                // Next until four characters are typed again.
                txtPassword.text?.clear()
                txtTitle.text = getString(R.string.confirm_password)
                btnNext.text = getText(R.string.done)
            }
        }
    }

    override fun onPasswordCreated() {
        toastResource(R.string.lockscreen_activated)
        finish()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, LockScreenCreateActivity::class.java)
        }

    }

}
