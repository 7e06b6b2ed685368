/*
 * Settings screen that connects a ConfigPresenter to its layout. On creation it registers itself
 * as the presenter's view, wires the controls to presenter calls, and asks the presenter to load
 * the chat type, profile type and config, which arrive back through the ConfigView callbacks such
 * as showConfig, showChatType and showProfileType. User changes leave through the listeners, and
 * presenter results come in by setting control state. The category and blocks screens are opened
 * for a result so the config can be reloaded, and logout or account deletion close this screen
 * once the presenter reports success.
 */
package com.landatro.ombroamigo.feature.config.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity as BaseActivity
import category.Category
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import config.ConfigPresenter
import config.ConfigView
import databinding.ActivityConfigBinding
import extensions.gone
import extensions.progress
import extensions.toast
import extensions.visible
import model.ChatType
import model.ProfileType
import model.UserConfig
import org.koin.android.ext.android.inject
import profile.ProfileAdapter
import profile.ProfileOption

class ConfigActivity : BaseActivity(), ConfigView {

    companion object {
        /**
         * Builds a plain explicit intent for this screen and adds no extras.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, ConfigActivity::class.java)
        }
    }

    private lateinit var binding: ActivityConfigBinding
    /**
     * Resolved lazily by Koin on first access, which happens at attachView in onCreate.
     */
    private val presenter: ConfigPresenter by inject()
    /**
     * Holds the most recent dialog from showLoading, so hideLoading can dismiss it later; it stays
     * null until loading is first shown.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The view is attached before any load call below, so results the presenter delivers back
        // through this view have somewhere to go.
        presenter.attachView(this)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Listeners are set before the loads, so when showConfig later changes a switch's checked
        // state, that switch's listener fires and passes the value straight back to the presenter.
        setupListeners()
        setupProfileSpinner()
        setupLockScreenSwitch()

        presenter.loadChatType()
        presenter.loadProfileType()
        presenter.loadConfig()
    }

    override fun onResume() {
        super.onResume()
        // Reads the lock state again when returning from LockScreenCreateActivity; if it differs
        // from the switch, setting it fires the switch listener, so a turned-on switch that comes
        // back off calls disableLockScreen.
        binding.switchLockScreen.isChecked = presenter.isLockScreenEnabled()
    }

    override fun onDestroy() {
        // Detaching before super lets the presenter stop calling back into a view that is being
        // destroyed.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The toolbar up arrow closes the screen, and returning true marks the event as handled.
        android.R.id.home -> true.also {
            finish()
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun setupListeners() {
        binding.switchNotifyMessages.setOnCheckedChangeListener { _, isChecked -> presenter.setNotifyMessages(isChecked) }
        binding.switchNotifyComments.setOnCheckedChangeListener { _, isChecked -> presenter.setNotifyComments(isChecked) }
        // Reactions are notified with the comments, so this switch saves through the comments one.
        binding.switchNotifyReactions.setOnCheckedChangeListener { _, isChecked -> binding.switchNotifyComments.isChecked = isChecked }
        binding.switchNotifySound.setOnCheckedChangeListener { _, isChecked -> presenter.setNotifySound(isChecked) }
        binding.switchNotifyVibration.setOnCheckedChangeListener { _, isChecked -> presenter.setNotifyVibration(isChecked) }

        binding.buttonCategories.setOnClickListener {
            // The categories and blocks screens share one request code, so onActivityResult
            // reloads the config after either of them.
            startActivityForResult(CategoryActivity.createIntent(this), 124)
        }

        binding.buttonBlocks.setOnClickListener {
            startActivityForResult(BlocksActivity.createIntent(this), 124)
        }

        binding.buttonEditProfile.setOnClickListener {
            startActivity(ProfileEditActivity.createIntent(this))
        }

        binding.buttonLogout.setOnClickListener {
            showLogoutDialog()
        }

        binding.buttonDeleteAccount.setOnClickListener {
            showDeleteAccountDialog()
        }

        // The radio buttons use click listeners instead of checked-change listeners, so the
        // presenter is only called for user taps, and the isChecked calls in showChatType and
        // showProfileType do not send the value back.
        binding.radioChatOpen.setOnClickListener {
            if (binding.radioChatOpen.isChecked) {
                presenter.setChatType(ChatType.OPEN)
            }
        }

        binding.radioChatPermission.setOnClickListener {
            if (binding.radioChatPermission.isChecked) {
                presenter.setChatType(ChatType.PERMISSION)
            }
        }

        binding.radioChatBlocked.setOnClickListener {
            if (binding.radioChatBlocked.isChecked) {
                presenter.setChatType(ChatType.BLOCKED)
            }
        }

        binding.radioProfileVisible.setOnClickListener {
            if (binding.radioProfileVisible.isChecked) {
                presenter.setProfileVisible(true)
            }
        }

        binding.radioProfileHidden.setOnClickListener {
            if (binding.radioProfileHidden.isChecked) {
                presenter.setProfileVisible(false)
            }
        }

        binding.radioProfileComplete.setOnClickListener {
            if (binding.radioProfileComplete.isChecked) {
                presenter.setProfileType(ProfileType.COMPLETE)
            }
        }

        binding.radioProfileReduced.setOnClickListener {
            if (binding.radioProfileReduced.isChecked) {
                presenter.setProfileType(ProfileType.REDUCED)
            }
        }
    }

    private fun showDeleteAccountDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.dialog_confirm_delete_account)
        // Account deletion happens only after the positive button; the negative button just closes
        // the dialog.
        builder.setPositiveButton(android.R.string.yes) { _, _ -> presenter.deleteAccount() }
        builder.setNegativeButton(android.R.string.no, null).show()
    }

    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.dialog_confirm_logout)
        builder.setPositiveButton(android.R.string.yes) { _, _ -> presenter.logout() }
        builder.setNegativeButton(android.R.string.no, null).show()
    }

    private fun setupLockScreenSwitch() {
        binding.switchLockScreen.isChecked = presenter.isLockScreenEnabled()
        binding.switchLockScreen.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                startActivity(LockScreenCreateActivity.createIntent(this))
            } else {
                presenter.disableLockScreen()
            }
        }
    }

    /**
     * Declared as a nested class rather than an inner class, so it holds the activity as an
     * explicit field; being inside ConfigActivity, it can still reach the private presenter.
     */
    private class SpinnerItemListener(val adapter: ProfileAdapter,
                                      val activity: ConfigActivity) : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                    position: Int, id: Long) {
            // A null item at that position is skipped, so no profile is selected for it.
            val item: ProfileOption? = adapter.getItem(position)
            item?.let {
                activity.presenter.selectProfile(item)
            }
        }
    }

    private fun setupProfileSpinner() {
        val profiles = presenter.getProfileOptions()
        val currentProfile = presenter.getCurrentProfileKey()
        val profileAdapter = ProfileAdapter(this, profiles)
        binding.spinnerProfile.adapter = profileAdapter
        // Selects the first option whose key matches the current profile key; indexOfFirst gives
        // -1 when no option matches.
        binding.spinnerProfile.setSelection(profiles.indexOfFirst { profile -> profile.key() == currentProfile })
        // The listener is attached after setSelection, so the initial selection made here is not
        // passed through it.
        binding.spinnerProfile.onItemSelectedListener = SpinnerItemListener(profileAdapter, this)
    }

    override fun onLogoutSuccess() {
        toast(R.string.logout_success)
        finish()
    }

    override fun hideLoading() {
        // Dismisses only a dialog that is still showing; it does nothing when showLoading has
        // never run.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun showLoading() {
        // Replaces the stored reference with each call, so hideLoading reaches only the latest
        // dialog.
        progressDialog = progress(R.string.loading)
    }

    override fun showError(throwable: Throwable) {
        timber.log.Timber.e(throwable)
        toast(R.string.error)
    }

    override fun showConfig(categories: List<Category>, config: UserConfig) {
        binding.switchNotifyMessages.isChecked = config.notifyMessages()
        binding.switchNotifyComments.isChecked = config.notifyComments()
        // Set after the comments switch. If this changes the reactions switch, its listener copies
        // the value onto the comments switch, and that switch's listener then sends it to the
        // presenter.
        binding.switchNotifyReactions.isChecked = config.notifyReactions()
        binding.switchNotifySound.isChecked = config.notifySound()
        binding.switchNotifyVibration.isChecked = config.notifyVibration()
        // Both radios are set from the single hidden flag, so exactly one of them ends up checked.
        binding.radioProfileHidden.isChecked = config.profileHidden()
        binding.radioProfileVisible.isChecked = !config.profileHidden()
        // An empty list is shown as the all-categories text, and a list named A and B is shown as
        // "A, B".
        if (categories.isEmpty()) {
            binding.textCategories.text = getString(R.string.all_categories)
        } else {
            binding.textCategories.text = categories.joinToString(separator = ", ", transform = { it.name() })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The category and block screens may change the config, so reload it
        if (resultCode == RESULT_OK && requestCode == 124) {
            presenter.loadConfig()
        }
    }

    override fun showChatType(chatType: ChatType) {
        when (chatType) {
            // Checking one radio is all this does; their click listeners do not fire, so the
            // presenter is not called again.
            ChatType.OPEN -> binding.radioChatOpen.isChecked = true
            ChatType.PERMISSION -> binding.radioChatPermission.isChecked = true
            ChatType.BLOCKED -> binding.radioChatBlocked.isChecked = true
        }
    }

    override fun hideProfileTypeLoading() {
        // Each show/hide pair swaps between the progress indicator and its radio group, so only
        // one of the two is visible at a time.
        binding.progressProfileType.gone()
        binding.radioGroupProfileType.visible()
    }

    override fun showProfileTypeLoading() {
        binding.progressProfileType.visible()
        binding.radioGroupProfileType.gone()
    }

    override fun showChatTypeLoading() {
        binding.progressChatType.visible()
        binding.radioGroupRequest.gone()
    }

    override fun hideChatTypeLoading() {
        binding.progressChatType.gone()
        binding.radioGroupRequest.visible()
    }

    override fun showProfileType(profileType: ProfileType) {
        when (profileType) {
            ProfileType.COMPLETE -> binding.radioProfileComplete.isChecked = true
            ProfileType.REDUCED -> binding.radioProfileReduced.isChecked = true
        }
    }

    override fun onAccountDeleted() {
        // Like onLogoutSuccess, this shows a toast and then closes the screen.
        toast(R.string.account_deleted_success)
        finish()
    }
}
