/*
 * Settings and profile screen: it shows the user's avatar, name, chosen categories and
 * notification switches, and lets the user edit name and avatar, turn a lock password on or off,
 * pick a language, open categories or blocked users, log out or delete the account. The activity
 * is the SettingsView of an injected SettingsPresenter. onCreate injects, attaches, wires every
 * listener and then asks for loadCategories, and the presenter reports back through the show and
 * hide methods. Edits work on a local copy of the user held in `user`, which showUser fills and
 * saveProfileChanges hands to editProfile. View mode and edit mode are two layouts whose
 * visibility is swapped, and presenter.clear runs in onDestroy.
 */
package com.landatro.ombroamigo.feature.profile.edit.ui

import app.base.LanguageAdapter
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.avatar.AvatarDialogFragment
import com.bumptech.glide.Glide
import com.onesignal.OneSignal
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivity
import com.landatro.ombroamigo.util.DrawableResolver
import javax.inject.Inject
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.model.Category
import app.model.Config
import app.model.User
import app.settings.SettingsPresenter
import app.settings.SettingsView
import app.ui.SimpleTextWatcher
import app.ui.hide
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource

class ProfileEditActivity : LockedActivity(), SettingsView {

    @Inject
    lateinit var presenter: SettingsPresenter

    /**
     * Holds only the most recent dialog from showLoading, so hideLoading can dismiss only that
     * one.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Stays null until showUser runs; until then showAvatarPicker returns at once and
     * saveProfileChanges never calls editProfile.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_edit)
        // Injection must come before attachView, because reading the lateinit presenter before it
        // is set throws UninitializedPropertyAccessException.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // User names may only contain letters and digits
        findViewById<TextInputLayout>(R.id.edtUserName).editText?.apply {
            addTextChangedListener(SimpleTextWatcher().apply {
                setAfterTextChangedListener { string ->
                    val filtered = string.replace(Regex("[^a-zA-Z0-9]"), "")
                    if (string != filtered) {
                        this@ProfileEditActivity.findViewById<TextInputLayout>(R.id.edtUserName).editText?.setText(filtered)
                        // setText moves the cursor to the start, so it is put back at the end of
                        // the filtered text.
                        this@ProfileEditActivity.findViewById<TextInputLayout>(R.id.edtUserName).editText?.setSelection(filtered.length)
                    }
                }
            })
        }

        setupSwitchListeners()
        setupLanguageSpinner()
        setupLockScreenSwitch()

        presenter.loadCategories()
    }

    private fun setupLockScreenSwitch() {
        // The starting state is set before the listener is attached, so this first sync does not
        // open the lock-creation screen.
        findViewById<SwitchCompat>(R.id.switchLockScreen).isChecked = presenter.hasPasswordLock()
        findViewById<SwitchCompat>(R.id.switchLockScreen).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Turning the switch on only opens the creation screen; whether a lock now exists
                // is read back from the presenter in onResume.
                val intent = LockScreenCreateActivity.createIntent(this)
                startActivity(intent)
            } else {
                presenter.removePasswordLock()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the switch after returning from LockScreenCreateActivity. If the value changes,
        // setting isChecked runs the listener, so flipping to off here also calls removePasswordLock.
        findViewById<SwitchCompat>(R.id.switchLockScreen).isChecked = presenter.hasPasswordLock()
    }

    override fun onDestroy() {
        presenter.clear()
        super.onDestroy()
    }

    private fun setupSwitchListeners() {
        findViewById<Switch>(R.id.switchAdvice).setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.setNotificationAdvice(isChecked)
        }

        findViewById<Switch>(R.id.switchChat).setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.setNotificationChat(isChecked)
        }

        // Vibrate and sound are applied to the OneSignal SDK on the device and also stored through
        // the presenter.
        findViewById<Switch>(R.id.switchVibrate).setOnCheckedChangeListener { buttonView, isChecked ->
            OneSignal.enableVibrate(isChecked)
            presenter.setNotificationVibrate(isChecked)
        }

        findViewById<Switch>(R.id.switchSound).setOnCheckedChangeListener { buttonView, isChecked ->
            OneSignal.enableSound(isChecked)
            presenter.setNotificationSound(isChecked)
        }

        // Edit mode hides the read-only profile layout and shows the edit form; btnCancelSave
        // reverses this.
        findViewById<TextView>(R.id.btnEditProfile).setOnClickListener { v ->
            findViewById<LinearLayout>(R.id.profileLayout).hide()
            findViewById<LinearLayout>(R.id.profileEditLayout).show()
        }

        findViewById<ImageView>(R.id.imgAvatarEdit).setOnClickListener { v ->
            showAvatarPicker()
        }

        findViewById<Button>(R.id.btnCancelSave).setOnClickListener { v ->
            findViewById<LinearLayout>(R.id.profileLayout).show()
            findViewById<LinearLayout>(R.id.profileEditLayout).hide()
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener { v ->
            saveProfileChanges()
        }

        findViewById<TextView>(R.id.btnEditCategory).setOnClickListener { v ->
            val intent = CategoryActivity.createIntent(this@ProfileEditActivity)
            // Categories and blocked users share request code 124, so a RESULT_OK from either one
            // reloads categories in onActivityResult.
            startActivityForResult(intent, 124)
        }

        findViewById<TextView>(R.id.btnUserBlocked).setOnClickListener { v ->
            val intent = BlocksActivity.createIntent(this@ProfileEditActivity)
            startActivityForResult(intent, 124)
        }

        findViewById<Button>(R.id.btnLogout).setOnClickListener { v ->
            showLogoutDialog()
        }

        findViewById<Button>(R.id.btnDeleteAccount).setOnClickListener { v ->
            showDeleteAccountDialog()
        }
    }

    private fun setupLanguageSpinner() {
        val languages = presenter.getLanguages()
        val currentLanguage = presenter.getLanguageCode()
        val languageAdapter = LanguageAdapter(this, languages)
        findViewById<Spinner>(R.id.spinnerLang).adapter = languageAdapter
        // Finds the position of the entry whose type equals the stored language code, so the
        // spinner opens on the current language.
        var selectedIndex = languages.indexOfFirst { it.type == currentLanguage }
        findViewById<Spinner>(R.id.spinnerLang).setSelection(selectedIndex)
        findViewById<Spinner>(R.id.spinnerLang).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val language = languageAdapter.getItem(position)
                presenter.changeLanguage(language)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun showSettings(user: User, categories: List<Category>, config: Config) {
        // The avatar drawable comes from the user's sex and type; type is the avatar index that
        // applyAvatar writes.
        Glide.with(this).load(DrawableResolver.getAvatarResId(this, user.sex, user.type))
            .into(findViewById<ImageView>(R.id.imgAvatarDetail))
        findViewById<EmojiAppCompatTextView>(R.id.txtUserName).text =
            getString(R.string.placeholder_username, user.name)

        // The switch listeners are already attached, so each of these assignments that changes a
        // value also sends that value back to the presenter and, for vibrate and sound, to
        // OneSignal.
        findViewById<Switch>(R.id.switchAdvice).isChecked = config.notificationAdvice
        findViewById<Switch>(R.id.switchChat).isChecked = config.notificationChat
        findViewById<Switch>(R.id.switchVibrate).isChecked = config.notificationVibrate
        findViewById<Switch>(R.id.switchSound).isChecked = config.notificationSound

        // An empty category list shows the "all categories" text. Otherwise the names are joined
        // with the default ", " separator, so Work and Family become "Work, Family".
        if (categories.isEmpty()) {
            findViewById<TextView>(R.id.txtCategories).text = getString(R.string.all_categories)
        } else {
            findViewById<TextView>(R.id.txtCategories).text =
                    categories.joinToString { it.name }
        }
    }

    override fun showUser(user: User) {
        Glide.with(this)
            .load(DrawableResolver.getAvatarResId(this, user.sex, user.type))
            .into(findViewById<ImageView>(R.id.imgAvatarEdit))
        // Fills the edit form and puts the cursor after the name; the stored copy below is what
        // avatar picks and saves change.
        findViewById<TextInputLayout>(R.id.edtUserName).editText?.apply {
            setText(user.name)
            setSelection(text.length)
        }

        this.user = user
    }

    override fun showProfileSaved() {
        toastResource(R.string.profile_updated)
        // Clicking cancel in code reuses its handler to switch back from the edit form to the
        // profile layout.
        findViewById<Button>(R.id.btnCancelSave).performClick()
    }

    override fun showError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        toastResource(R.string.error)
    }

    override fun showUsernameTaken() {
        findViewById<TextInputLayout>(R.id.edtUserName).error =
                getString(R.string.validation_error_uniq_username)
    }

    override fun showLoading() {
        // Every call makes a new dialog and replaces the reference.
        progressDialog = progressDialog(R.string.loading)
    }

    override fun hideLoading() {
        if (progressDialog?.isShowing == true) progressDialog?.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 124 covers both the category and the blocks screen, and both reload categories.
            if (requestCode == 124) {
                presenter.loadCategories()
            }
        }
    }

    private fun applyAvatar(index: Int) {
        // Keeps the name typed so far, so the showUser call below does not reset the field to the
        // old name. Typing "newname" and picking avatar 3 gives a copy with name "newname" and
        // type 3, and the form redraws with both.
        user = user?.copy(
            name = findViewById<TextInputLayout>(R.id.edtUserName).editText?.text?.toString() ?: "",
            type = index
        )
        this.user?.let { showUser(it) }
    }

    override fun showLoggedOut() {
        toastResource(R.string.logout_success)
        finish()
    }

    override fun showAccountDeleted() {
        toastResource(R.string.account_deleted_success)
        finish()
    }

    private fun showAvatarPicker() {
        // The picker is set up from the user's sex and current avatar, so it cannot open before
        // showUser has run.
        user ?: return
        AvatarDialogFragment().apply {
            sex = user!!.sex
            selectedIndex = user!!.type
            listener = object : AvatarDialogFragment.AvatarSelectListener {
                override fun onAvatarSelected(index: Int) {
                    this@ProfileEditActivity.applyAvatar(index)
                }
            }
        }.show(supportFragmentManager, "avatar")
    }

    private fun saveProfileChanges() {
        val name = findViewById<TextInputLayout>(R.id.edtUserName).editText?.text ?: ""
        // The watcher already allows only letters and digits, so this adds a minimum length:
        // "abcd" gets the error and "abcde" passes.
        if (name.length < 5) {
            findViewById<TextInputLayout>(R.id.edtUserName).error =
                    getString(R.string.validation_error_username)
            return
        }
        // Clears any earlier error on the field, including the username-taken message from
        // showUsernameTaken.
        findViewById<TextInputLayout>(R.id.edtUserName).error = null
        user = user?.copy(name = name.toString())
        // The user is only saved here through the presenter; the screen returns to view mode only
        // when showProfileSaved is called.
        user?.let { presenter.editProfile(it) }
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.dialog_confirm_logout)
            // Logout runs only after the user confirms; the negative button has no listener and
            // only closes the dialog.
            setPositiveButton(android.R.string.yes) { _, _ ->
                presenter.logout()
            }
            setNegativeButton(android.R.string.no, null)
        }.show()
    }

    private fun showDeleteAccountDialog() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.dialog_confirm_delete_account)
            // Account deletion also needs confirmation, and success ends in showAccountDeleted,
            // which closes the screen.
            setPositiveButton(android.R.string.yes) { _, _ ->
                presenter.deleteAccount()
            }
            setNegativeButton(android.R.string.no, null)
        }.show()
    }

    companion object {
        /**
         * Builds an explicit intent with no extras; all screen data is loaded by the presenter
         * once the activity starts.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileEditActivity::class.java)
        }
    }
}
