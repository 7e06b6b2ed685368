/*
 * Runs the sign-up step after a provider login: createIntent passes the provider and token, and
 * the screen gathers user name, age, sex and avatar into one MutableStatus. On submit,
 * validateInput checks the fields, then the provider picks which presenter method gets the status.
 * The presenter answers through the SignView callbacks (loading, signed-in, conflict, forbidden,
 * too-large, error). It is attached in onCreate after injection and cleared in onDestroy. Picking
 * a sex layout opens the avatar dialog, and resetSex undoes that choice.
 */
package com.landatro.ombroamigo.feature.sign.register.ui

import app.analytics.CompositeAnalytics
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MenuItem
import android.widget.ImageView
import app.avatar.AvatarDialogFragment
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.util.DrawableResolver
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_sign.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.model.User
import app.payload.MutableStatus
import app.sign.SignPresenter
import app.sign.SignView
import app.ui.SimpleTextWatcher
import app.ui.hide
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource

class SignActivity: LockedActivity(), SignView {

    companion object Launcher {
        /**
         * The extra keys "provider" and "token" must match the keys onCreate reads back.
         */
        fun createIntent(context: Context, provider: String, token: String): Intent {
            val intent = Intent(context, SignActivity::class.java)
            intent.putExtra("provider", provider)
            intent.putExtra("token", token)
            return intent
        }
    }

    @Inject
    lateinit var presenter: SignPresenter

    @Inject
    lateinit var analytics: CompositeAnalytics

    private var loadingDialog: ProgressDialog? = null

    private var provider: String? = null

    private val registration = MutableStatus()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)

        // Injection has to come before presenter.setValue, because presenter is lateinit and
        // reading it earlier throws UninitializedPropertyAccessException.
        OmbroApplication.instance.coreComponent.inject(this)

        presenter.setValue(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing token becomes an empty string, while a missing provider stays null, which
        // submit treats as unknown and closes the screen.
        registration.token = intent.getStringExtra("token") ?: ""
        provider = intent.getStringExtra("provider")

        bindListeners()
    }

    override fun onDestroy() {
        presenter.clear()
        super.onDestroy()
    }

    private fun bindListeners() {
        // Only letters and digits are allowed in the user name
        edtUserName.editText?.addTextChangedListener(SimpleTextWatcher().apply {
            setAfterTextChangedListener {
                // Every character that is not an ASCII letter or digit is stripped, so "ana_b1"
                // becomes "anab1". setText fires this watcher again, but on that pass cleanName
                // equals the input, so it stops. setSelection puts the cursor back at the end.
                val cleanName = it.replace("[^a-zA-Z0-9]".toRegex(), "")
                if (cleanName != it) {
                    edtUserName.editText?.setText(cleanName)
                    edtUserName.editText?.setSelection(cleanName.length)
                }
            }
        })

        btnRegister.setOnClickListener { submit() }
        btnChangeSex.setOnClickListener { resetSex() }
        // Tapping one layout hides the other, so only the chosen one stays visible until resetSex
        // shows both again.
        layoutMan.setOnClickListener { hide(layoutWoman); showAvatarPicker("man") }
        layoutWoman.setOnClickListener { hide(layoutMan); showAvatarPicker("woman") }
    }

    override fun showLoading() {
        // Each call replaces loadingDialog, so hideLoading only dismisses the most recently
        // created dialog.
        loadingDialog = progressDialog(this, R.string.loading)
    }

    override fun hideLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    override fun showSignedIn(user: User?) {
        // A null user skips tracking but still moves on to the category screen and closes this
        // one.
        user?.let { analytics.trackUser(it) }

        startActivity(CategoryActivity.createIntent(this))

        toastResource(this, R.string.login_success)
        finish()
    }

    override fun showError(throwable: Throwable) {
        toastResource(this, R.string.error)
        ErrorLogger.error(throwable)
    }

    override fun showTooLarge() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.error_limit_accounts)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    // Returns true when any of the fields is invalid
    private fun validateInput(): Boolean {
        // Every check runs even after one fails, so all invalid fields show their errors at once.
        var isInvalid = false

        val userName = edtUserName.editText?.text?.toString() ?: ""
        val age = edtAge.editText?.text?.toString() ?: ""
        val sex = registration.sex

        if (sex.isNullOrEmpty()) {
            toastResource(this, R.string.validation_error_sex)
            isInvalid = true
        }

        // A name of four characters or fewer, such as "abcd", is rejected. The watcher has already
        // removed any disallowed characters.
        if (userName.length < 5) {
            edtUserName.error = getString(R.string.validation_error_username)
            isInvalid = true
        } else {
            edtUserName.error = null
            // The name is copied into the registration only when it passes, and the same holds for
            // age below.
            registration.name = userName
        }

        if (age.isEmpty()) {
            edtAge.error = getString(R.string.validation_error_age)
            isInvalid = true
        } else {
            val ageInt = age.toInt()
            // The accepted range is 13 through 100 inclusive, so 12 and 101 fail while 13 and 100
            // pass.
            if (ageInt < 13 || ageInt > 100) {
                edtAge.error = getString(R.string.validation_error_invalid_age)
                isInvalid = true
            } else {
                edtAge.error = null
                registration.age = ageInt
            }
        }

        return isInvalid
    }

    override fun showConflict() {
        edtUserName.error = getString(R.string.validation_error_uniq_username)
    }

    override fun showForbidden() {
        toastResource(this, R.string.user_blocked)
    }

    private fun submit() {
        // validateInput returns true on failure, so the presenter is only called when every field
        // passed.
        if (!validateInput()) {
            // Any provider other than "google" or "facebook", including null, shows an error and
            // finishes the activity.
            when (provider) {
                "google" -> presenter.signGoogle(registration)
                "facebook" -> presenter.signFacebook(registration)
                else -> {
                    toastResource(this, R.string.error)
                    finish()
                }
            }
        }
    }

    private fun resetSex() {
        show(layoutMan)
        show(layoutWoman)
        hide(btnChangeSex)
        hide(txtLegendAvatar)
        // A null sex fails the sex check until a layout is picked again.
        registration.sex = null
    }

    private fun showAvatarPicker(sex: String) {
        registration.sex = sex
        show(txtLegendAvatar)
        show(btnChangeSex)

        val dialog = AvatarDialogFragment()
        dialog.sex = sex
        // Passing the current avatar index lets the dialog show the earlier choice when it is
        // reopened.
        dialog.selectedIndex = registration.avatar
        dialog.listener = object : AvatarDialogFragment.AvatarSelectListener {
            override fun onAvatarSelected(index: Int) {
                setAvatar(index)
            }
        }
        dialog.show(supportFragmentManager, "avatar")
    }

    private fun setAvatar(index: Int) {
        registration.avatar = index

        // The !! below cannot meet null, because imageView is only set when sex is "man" or
        // "woman".
        var imageView: ImageView? = null
        // With no "man" or "woman" sex, imageView stays null and nothing is loaded.
        when (registration.sex) {
            "man" -> imageView = imgAvatarMan
            "woman" -> imageView = imgAvatarWoman
        }

        imageView?.let {
            Glide.with(this)
                    .load(DrawableResolver.getAvatarResId(
                            this,
                            registration.sex!!,
                            registration.avatar))
                    .into(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The home arrow closes the screen, and the method then returns true to mark the event
            // as handled.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
