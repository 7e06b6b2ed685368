/*
 * Runs the settings screen: it shows local settings, remote configuration, categories, theme, lock
 * screen and premium state, and sends each user change to ConfigViewModel. onCreate wires the
 * views, starts several collectors that redraw parts of the screen from view-model flows, then
 * asks the view model to load the remote configuration and the image cache. The remote section is
 * drawn only when the config state is Loaded, and its listeners are attached only after its values
 * are set. Local settings are saved as a copy of the view model's current settings with one field
 * changed. Deleting data goes through DeleteDataDialog, which calls back into requestDataAction.
 */
package com.landatro.ombroamigo.feature.config

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import category.CategoryAdapter
import category.CategoryItem
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.feature.block.text.BlockTextActivity
import com.landatro.ombroamigo.feature.block.user.BlockUserActivity
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.common.ErrorView
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.premium.PremiumActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import databinding.ActivityConfigBinding
import event.UiState
import extensions.dpToPx
import extensions.findViewsByTag
import extensions.hide
import extensions.hideKeyboard
import extensions.safeDismiss
import extensions.show
import extensions.showProgress
import extensions.showToast
import java.io.File
import kotlinx.coroutines.launch
import model.ConfigSettings
import model.ConfigUpdate
import model.DeleteData
import model.LevelType
import model.ModeType
import model.RemoteConfig
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.landatro.ombroamigo.R.string as ResStrings
import settings.ConfigViewModel
import settings.ThemeAdapter
import state.ConfigState
import theme.ThemeOption
import util.LinkUtils

class ConfigActivity: BaseLockedActivity(), DeleteDataDialog.DeleteDataListener {

    companion object {
        /**
         * Request code for the category screen; onActivityResult matches it to refresh categories
         * when that screen returns RESULT_OK.
         */
        private const val REQUEST_CATEGORY = 124

        fun createIntent(context: Context) = Intent(context, ConfigActivity::class.java)
    }

    private val viewModel: ConfigViewModel by viewModel()

    private lateinit var binding: ActivityConfigBinding
    /**
     * Holds the dialog opened on UiState.Start so that UiState.Stop can dismiss it; it is set back
     * to null after dismissal.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)

        // Padding is recomputed on every inset change, including when the keyboard opens or
        // closes.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets -> applyWindowInsets(view, insets) }

        initToolbar()
        observeState()
        bindActions()
        setupCategorySpinner()
        setupThemeSpinner()
        setupLockScreenSwitch()
        // Collectors started in observeState only begin collecting once the activity reaches
        // STARTED, so the states produced by this load are handled through those flows.
        viewModel.loadConfig()
        // Local settings are read synchronously and bound here, after bindActions has attached the
        // listeners for these switches.
        bindSettings(viewModel.currentSettings())
        // Uses the same cache directory that btnClearImageCache passes to clearImageCache.
        viewModel.loadCache(File(cacheDir, "image_manager_disk_cache"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the lock screen flag each time the screen returns, for example after
        // LockScreenCreateActivity closes. If the value differs from the switch, the
        // checked-change listener from setupLockScreenSwitch runs, so a false value here calls
        // disableLockScreen.
        binding.switchLockScreen.isChecked = viewModel.isLockScreenEnabled()
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // The content uses the union of keyboard and system bar insets, so its bottom padding
        // clears whichever is taller. For example, a 40 px navigation bar and an 800 px keyboard
        // give 800 px plus 16 dp.
        val contentInsets = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())

        // The app bar takes only the top and side system bar insets. Its bottom stays 0 so it sits
        // directly on the content.
        binding.appBar.setPadding(barInsets.left, barInsets.top, barInsets.right, 0)
        binding.layoutContent.setPadding(contentInsets.left, 0, contentInsets.right, contentInsets.bottom + dpToPx(16))

        hideKeyboard()
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun observeState() {
        val uiEvents = viewModel.uiState().value()
        // Each collector runs inside repeatOnLifecycle(STARTED). Collection stops when the
        // activity stops and restarts from the flow's current state when it starts again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiEvents.collect { state ->
                    when (state) {
                        UiState.Loading -> binding.layoutLoading.show()
                        UiState.Idle -> binding.layoutLoading.hide()
                        // Loading and Idle toggle the inline loading layout, while Start and Stop
                        // open and close a blocking progress dialog.
                        UiState.Start -> progressDialog = showProgress(textRes = ResStrings.please_wait)
                        UiState.Stop -> {
                            progressDialog.safeDismiss()
                            progressDialog = null
                        }
                        is UiState.Error -> {
                            timber.log.Timber.e(state.error)
                            showToast(textRes = ResStrings.error_try_again)
                        }
                        // Deleted and Reset both end the activity after showing their message.
                        UiState.Deleted -> {
                            showToast(textRes = ResStrings.deleted)
                            finish()
                        }
                        UiState.Reset -> {
                            showToast(textRes = ResStrings.please_restart)
                            finish()
                        }
                        UiState.Invalid -> showToast(textRes = ResStrings.invalid_option)
                    }
                }
            }
        }
        val configStates = viewModel.configState()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                configStates.collect { state ->
                    // Views in layoutBase are grouped by tag and toggled per config state.
                    binding.layoutBase.findViewsByTag("progressConfig").forEach { v -> v.hide() }
                    binding.layoutBase.findViewsByTag("errorConfig").forEach { v -> v.hide() }
                    binding.layoutBase.findViewsByTag("remoteConfig").forEach { v -> v.hide() }

                    when (state) {
                        ConfigState.Idle,
                        ConfigState.Empty -> {
                            binding.layoutBase.findViewsByTag("progressConfig").forEach { v -> v.show() }
                        }
                        is ConfigState.Failed -> {
                            // Each view tagged errorConfig is cast to ErrorView, so every view
                            // carrying that tag has to be an ErrorView.
                            binding.layoutBase.findViewsByTag("errorConfig").forEach { errorView ->
                                errorView.show()
                                (errorView as ErrorView).setError(state.error)
                            }
                        }
                        is ConfigState.Loaded -> {
                            bindRemoteConfig(state.remote)
                        }
                    }
                }
            }
        }
        val categoriesFlow = viewModel.categoriesFlow()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                categoriesFlow.collect { categories ->
                    if (categories.isEmpty()) {
                        binding.txtCategories.text = getString(ResStrings.click_to_manage_categories)
                    } else {
                        // Labels are joined in list order. For example, categories labelled "Work"
                        // and "Home" produce "Work, Home".
                        binding.txtCategories.text = categories.joinToString(separator = ", ") { category -> category.label() }
                    }
                }
            }
        }
        val titleFlow = viewModel.titleFlow()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                titleFlow.collect { title ->
                    binding.txtNotificationRoom.text = getString(ResStrings.user_profile_notification_room, title)
                }
            }
        }
        val premiumFlow = viewModel.premiumFlow()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                premiumFlow.collect { hasPremium ->
                    val adapter = binding.spinnerTheme.adapter as? ThemeAdapter
                    // The adapter is updated only when its premium flag differs from the new
                    // value, which avoids redrawing the spinner for repeated values. If the
                    // adapter is missing, the safe calls do nothing.
                    if (adapter?.isPremium() != hasPremium) {
                        adapter?.setPremium(hasPremium)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        val premiumStatusFlow = viewModel.premiumStatusFlow()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                premiumStatusFlow.collect { hasPremium ->
                    binding.btnBecomePremium.visibility = if (!hasPremium) View.VISIBLE else View.GONE
                    // Exactly one of the two premium buttons is visible: the become-premium button
                    // for non-premium users, the view-premium button otherwise.
                    binding.btnViewPremium.visibility = if (hasPremium) View.VISIBLE else View.GONE
                }
            }
        }
        val emojiFlow = viewModel.emojiFlow()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The note is shown when the flow emits false and hidden when it emits true.
                emojiFlow.collect { noAnimation ->
                    binding.txtProfileEmojiHasNoAnimation.visibility = if (!noAnimation) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Called from bindRemoteConfig after the remote values are set. Each call replaces the
     * previous listeners on these views.
     */
    private fun setupSwitchListeners() {
        // Remembers the last applied value so re-checking the same state does nothing.
        var originalMode = binding.switchMainEnabled.isChecked
        // Turning the main switch on or off is premium-only. originalMode changes only inside
        // runIfPremium, so a non-premium toggle leaves it unchanged and opens PremiumActivity
        // instead of sending an update.
        binding.switchMainEnabled.setOnCheckedChangeListener { _, newValue ->
            if (originalMode != newValue) {
                runIfPremium {
                    originalMode = newValue
                    viewModel.updateMode(ConfigUpdate(mainEnabled = newValue))
                }
            }
        }
        binding.switchSecondary.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(secondary = newValue))
            // Preview can only be changed while the secondary switch is on, matching the rule
            // applied in bindRemoteConfig.
            binding.switchPreview.isEnabled = newValue
        }
        binding.switchPreview.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(preview = newValue))
        }
        binding.switchSound.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(sound = newValue))
        }
        binding.switchVibrate.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(vibrate = newValue))
        }
        binding.switchHighlight.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(highlight = newValue))
        }
        binding.switchCompact.setOnCheckedChangeListener { _, newValue ->
            viewModel.updateMode(ConfigUpdate(compact = newValue))
        }
        // Radio buttons use click listeners rather than checked-change listeners, so setting
        // isChecked in bindRemoteConfig sends no update; only user clicks do.
        binding.radioModeOpen.setOnClickListener {
            if (binding.radioModeOpen.isChecked) {
                viewModel.updateMode(ConfigUpdate(mode = ModeType.OPEN))
            }
        }
        binding.radioModePermission.setOnClickListener {
            if (binding.radioModePermission.isChecked) {
                viewModel.updateMode(ConfigUpdate(mode = ModeType.PERMISSION))
            }
        }
        binding.radioModeBlocked.setOnClickListener {
            if (binding.radioModeBlocked.isChecked) {
                viewModel.updateMode(ConfigUpdate(mode = ModeType.BLOCKED))
            }
        }
        binding.radioLevelComplete.setOnClickListener {
            if (binding.radioLevelComplete.isChecked) {
                viewModel.updateMode(ConfigUpdate(level = LevelType.COMPLETE))
            }
        }
        binding.radioLevelReduced.setOnClickListener {
            if (binding.radioLevelReduced.isChecked) {
                viewModel.updateMode(ConfigUpdate(level = LevelType.REDUCED))
            }
        }
    }

    private fun bindActions() {
        // Each settings switch saves the view model's current settings with only its own field
        // replaced, so the other fields keep their stored values.
        binding.switchShowTime.setOnCheckedChangeListener { _, isChecked ->
            viewModel.saveSettings(viewModel.currentSettings().copy(showTime = isChecked))
        }
        binding.switchShowCount.setOnCheckedChangeListener { _, isChecked ->
            viewModel.saveSettings(viewModel.currentSettings().copy(showCount = isChecked))
        }
        binding.switchSettingsSound.setOnCheckedChangeListener { _, isChecked ->
            viewModel.saveSettings(viewModel.currentSettings().copy(sound = isChecked))
        }
        binding.switchSettingsCompact.setOnCheckedChangeListener { _, isChecked ->
            viewModel.saveSettings(viewModel.currentSettings().copy(compact = isChecked))
        }
        binding.btnCategories.setOnClickListener { startActivityForResult(CategoryActivity.createIntent(this), REQUEST_CATEGORY) }
        binding.btnBlockUsers.setOnClickListener { startActivity(BlockUserActivity.createIntent(this)) }
        binding.btnBlockTexts.setOnClickListener { startActivity(BlockTextActivity.createIntent(this)) }
        // The two icon radios write opposite values of showIcon, and each saves only when its
        // button ends up checked.
        binding.radioHideIcon.setOnClickListener {
            if (binding.radioHideIcon.isChecked) {
                viewModel.saveSettings(viewModel.currentSettings().copy(showIcon = false))
            }
        }
        binding.radioShowIcon.setOnClickListener {
            if (binding.radioShowIcon.isChecked) {
                viewModel.saveSettings(viewModel.currentSettings().copy(showIcon = true))
            }
        }
        binding.btnEditProfile.setOnClickListener { startActivity(ProfileEditActivity.createIntent(this)) }
        binding.btnReset.setOnClickListener { showResetDialog() }
        binding.btnDeleteData.setOnClickListener { showDeleteDataFragment() }
        // Clicking the container, its label or its icon all trigger the same clearData call.
        binding.clearDataView.setOnClickListener { viewModel.clearData() }
        binding.clearDataLabel.setOnClickListener { viewModel.clearData() }
        binding.clearDataIcon.setOnClickListener { viewModel.clearData() }
        binding.btnClearImageCache.setOnClickListener { viewModel.clearImageCache(Glide.get(this), File(cacheDir, "image_manager_disk_cache")) }
        binding.btnBecomePremium.setOnClickListener { startActivity(PremiumActivity.createIntent(this)) }
        binding.btnViewPremium.setOnClickListener { openSubscriptions() }
    }

    private fun setupLockScreenSwitch() {
        with(binding) {
            switchLockScreen.isChecked = viewModel.isLockScreenEnabled()
            // Turning the switch on does not enable the lock directly; it opens
            // LockScreenCreateActivity, and onResume later re-syncs the switch with the stored
            // flag. Turning it off disables the lock at once.
            switchLockScreen.setOnCheckedChangeListener { _, checked ->
                if (checked) {
                    startActivity(LockScreenCreateActivity.createIntent(this@ConfigActivity))
                } else {
                    viewModel.disableLockScreen()
                }
            }
        }
    }

    private fun setupCategorySpinner() {
        with(binding) {
            val categories: List<CategoryItem> = viewModel.categories()
            val selectedName = viewModel.selectedCategoryName()

            val adapter = CategoryAdapter(this@ConfigActivity, categories)
            spinnerCategory.adapter = adapter

            // Finds the position of the stored category name in the list. If no category matches,
            // indexOfFirst gives -1.
            val index = categories.indexOfFirst { category -> category.name() == selectedName }
            spinnerCategory.setSelection(index)
            spinnerCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Positions with no item are ignored; otherwise every selection, including one
                    // made programmatically, is passed to selectCategory.
                    val item = adapter.getItem(position) ?: return
                    viewModel.selectCategory(item)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        }
    }

    private fun setupThemeSpinner() {
        with(binding) {
            // The theme's ordinal is used as the spinner position, which relies on the adapter
            // listing ThemeOption.entries in declaration order.
            val appliedPosition = appliedTheme().ordinal
            // The adapter starts from the current premium value; later changes reach it through
            // the premiumFlow collector in observeState.
            val adapter = ThemeAdapter(this@ConfigActivity, viewModel.premiumFlow().value, ThemeOption.entries)
            spinnerTheme.adapter = adapter
            spinnerTheme.setSelection(appliedPosition)

            spinnerTheme.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val themeAdapter = spinnerTheme.adapter as? ThemeAdapter ?: return
                    val item = themeAdapter.getItem(position) as ThemeOption? ?: return
                    // Selecting the theme already applied does nothing, which also covers the
                    // selection set during setup.
                    if (item == appliedTheme()) {
                        return
                    }

                    // A non-premium user who picks a theme with a premiumFeature is sent back to
                    // the applied theme's position and shown PremiumActivity. Any other choice is
                    // applied after a 500 ms delay posted to the main looper.
                    if (!viewModel.premiumFlow().value && item.premiumFeature != null) {
                        spinnerTheme.setSelection(appliedPosition)
                        startActivity(PremiumActivity.createIntent(this@ConfigActivity))
                    } else {
                        Handler(Looper.getMainLooper())
                                .postDelayed({ setAppTheme(item) }, 500)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Reads the current premium value synchronously. It either runs block or opens
     * PremiumActivity, never both.
     */
    private fun runIfPremium(block: Function0<Unit>) {
        if (!viewModel.premiumFlow().value) {
            startActivity(PremiumActivity.createIntent(this@ConfigActivity))
        } else {
            block.invoke()
        }
    }

    private fun openSubscriptions() {
        val sku = viewModel.currentSku()
        // The sku parameter is added only when a sku exists. For example, sku "abc" gives
        // "sku=abc&package=<packageName>", and a null sku gives just "package=<packageName>".
        val formattedSku = if (sku != null) "sku=$sku&" else ""
        val url = "https://play.google.com/store/account/subscriptions?" + formattedSku + "package=" + packageName
        LinkUtils.openUrl(this, url)
    }

    private fun bindSettings(settings: ConfigSettings) {
        with(binding) {
            switchShowTitle.isChecked = settings.showTitle
            switchShowTime.isChecked = settings.showTime
            switchShowCount.isChecked = settings.showCount
            radioShowIcon.isChecked = settings.showIcon
            radioHideIcon.isChecked = !settings.showIcon
            switchSettingsSound.isChecked = settings.sound
            switchSettingsCompact.isChecked = settings.compact
        }
    }

    /**
     * Shows the remote group, then sets every control from the remote values before calling
     * setupSwitchListeners. On the first Loaded state no listeners are attached yet, so filling
     * the controls sends no updates.
     */
    private fun bindRemoteConfig(remoteConfig: RemoteConfig) {
        with(binding) {
            layoutBase.findViewsByTag("remoteConfig").forEach { v -> v.show() }
            switchSound.isChecked = remoteConfig.sound
            switchVibrate.isChecked = remoteConfig.vibrate
            switchHighlight.isChecked = remoteConfig.highlight
            switchCompact.isChecked = remoteConfig.compact

            switchMainEnabled.isChecked = remoteConfig.mainEnabled
            switchSecondary.isChecked = remoteConfig.secondary
            switchPreview.isChecked = remoteConfig.preview
            // Preview is enabled only while secondary is on, the same rule the secondary listener
            // enforces.
            switchPreview.isEnabled = remoteConfig.secondary

            when (remoteConfig.mode) {
                ModeType.OPEN -> radioModeOpen.isChecked = true
                ModeType.PERMISSION -> radioModePermission.isChecked = true
                ModeType.BLOCKED -> radioModeBlocked.isChecked = true
            }
            when (remoteConfig.level) {
                LevelType.COMPLETE -> radioLevelComplete.isChecked = true
                LevelType.REDUCED -> radioLevelReduced.isChecked = true
            }
            setupSwitchListeners()
        }
    }

    /**
     * Deletion runs only after the user confirms with the positive button; the negative button
     * just closes the dialog.
     */
    private fun showDeleteDataDialog(deleteData: DeleteData) {
        AlertDialog.Builder(this)
                .apply {
                    setMessage(ResStrings.delete_data_confirmation)
                    setPositiveButton(android.R.string.yes) { _, _ -> viewModel.deleteData(deleteData) }
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
    }

    private fun showDeleteDataFragment() {
        DeleteDataDialog().show(supportFragmentManager, "delete_data")
    }

    private fun showResetDialog() {
        AlertDialog.Builder(this)
                .apply {
                    setMessage(ResStrings.reset_confirmation)
                    setPositiveButton(android.R.string.yes) { _, _ -> viewModel.reset() }
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
    }

    /**
     * Called by DeleteDataDialog. With confirm true, the data is deleted only after the
     * confirmation dialog. With confirm false, removeData runs immediately.
     */
    override fun requestDataAction(data: DeleteData, confirm: Boolean) {
        if (confirm) {
            showDeleteDataDialog(data)
        } else {
            viewModel.removeData(data)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and only the category request code leads to an
        // action; all other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CATEGORY -> {
                    viewModel.refreshCategories()
                }
            }
        }
    }
}
