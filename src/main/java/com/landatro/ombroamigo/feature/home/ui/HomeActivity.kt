/*
 * Runs the app's main screen: a bottom navigation bar swaps three list fragments into one
 * container, while a drawer, a toolbar menu with search and sort, and a category header with a
 * rotating arrow act on whichever fragment is shown. Search text, sort codes and the category open
 * state reach the fragment only through currentFragment, and only when it implements ScreenView.
 * The injected AccountPresenter drives account, purchase, ad and notification state and calls back
 * through the AccountView methods here. onCreate injects dependencies before attaching the
 * presenter, builds every view part and calls presenter.initialize last. Polling runs only between
 * onResume and onPause, and the billing manager lives from onCreate until onDestroy.
 */
package com.landatro.ombroamigo.feature.home.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import app.account.AccountPresenter
import app.account.AccountView
import app.analytics.CompositeAnalytics
import app.base.BaseFragment
import app.base.ScreenView
import app.billing.BillingManager
import app.chatlist.view.ChatListFragment
import logging.ErrorLogger
import app.lock.activity.LockedActivity
import app.status2.StatusDialogFragment
import terms.TermsDialogFragment
import app.ui.hide
import app.ui.setVisible
import app.ui.toastResource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.create.ui.AdviceCreateActivity
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivity
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import com.landatro.ombroamigo.util.AlertHelper
import com.landatro.ombroamigo.util.AnimatorAdapter
import com.landatro.ombroamigo.util.RevealAnimator
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import ui.advice.following.AdviceFollowingFragment
import app.advice.browse.AdviceListFragment
import hotchemi.android.rate.AppRate
import hotchemi.android.rate.OnClickButtonListener

class HomeActivity : LockedActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    TextEntryCallback,
    AccountView {

    companion object {
        /**
         * Builds a plain explicit intent with no extras; callers add any flags themselves.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }
    }

    /**
     * Filled by the inject call in onCreate, so reading it or analytics any earlier throws because
     * they are lateinit.
     */
    @Inject lateinit var presenter: AccountPresenter
    @Inject lateinit var analytics: CompositeAnalytics

    /**
     * The fragment placed in R.id.container; search, sort and category calls only reach it when it
     * implements ScreenView, and it is cleared in onDestroy.
     */
    private var currentFragment: BaseFragment? = null
    /**
     * Id of the sort submenu entry that onCreateOptionsMenu colors; a tab change resets it to the
     * recent order.
     */
    private var selectedSortId = R.id.nav_order_recent
    /**
     * Kept apart from the menu because showNewNotifications can arrive before the menu is
     * inflated, and onCreateOptionsMenu reads it again each time it rebuilds.
     */
    private var hasNotifications: Boolean = false
    private var nightModeSwitch: SwitchCompat? = null
    /**
     * Counts every onActivityResult call; only the 5th, 10th, 15th and so on may show the
     * interstitial.
     */
    private var activityResultCount: Int = 0
    /**
     * Readable outside the activity but assigned only here; it is null after onDestroy, which is
     * why every use goes through ?.
     */
    var billingManager: BillingManager? = null
        private set

    /**
     * The menu from the last onCreateOptionsMenu call, and null until the first one.
     */
    private var optionsMenu: Menu? = null
    /**
     * Created on first use, which is either loadInterstitialAd or onActivityResult, so the
     * view and adUnitId exist by then. The listener refers back to this property, which works
     * because it only runs after initialization has finished.
     */
    private val interstitialAd by lazy { createInterstitialAd() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Injection has to come before presenter.attach, because the presenter property does not
        // exist until inject runs.
        OmbroApplication.instance
            .coreComponent
            .inject(this)

        presenter.attach(this)

        // Rotation 0 means closed, so a tap asks to open; at -180 or partway through an animation
        // it asks to close.
        findViewById<FrameLayout>(R.id.layoutCategory)!!.setOnClickListener {
            val shouldOpen = imgArrow.rotation == 0.0f
            animateArrowTo(shouldOpen)
        }
        findViewById<FloatingActionButton>(R.id.fabButton)!!.setOnClickListener {
            val intent = AdviceCreateActivity.createIntent(this)
            startActivity(intent)
        }

        // setupBottomNavigation sets currentFragment and the other setups wire up the views, so
        // they all come before presenter.initialize, whose callbacks may touch those views or the
        // billing manager.
        setupBillingManager()
        setupBottomNavigation()
        setupDrawer()
        setupSearch()
        setupNightModeSwitch()
        setupRateDialog()

        presenter.initialize()
    }

    override fun onDestroy() {
        // The presenter is cleared and billing disconnected before super; nulling the fields makes
        // any later ?. call on them do nothing.
        presenter.clear()
        billingManager?.disconnect()
        billingManager = null
        currentFragment = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so pending pushes and blocked users are refreshed each time the
        // screen returns; startPolling is matched by stopPolling in onPause.
        presenter.sendPendingPush()
        presenter.syncBlockedUsers()
        presenter.startPolling()

        // Drawer item visibility is worked out again on each resume from the presenter's current
        // answers.
        navigationView.menu
            .findItem(R.id.nav_quaviren)
            ?.isVisible = presenter.isAdmin()

        navigationView.menu
            .findItem(R.id.nav_remove_ads)
            ?.isVisible = presenter.isAdFree()

        // connect() is called only when connectionState() returns 0; every other state is left
        // alone.
        billingManager?.let {
            if (it.connectionState() == 0) {
                it.connect()
            }
        }
    }

    override fun onPause() {
        presenter.stopPolling()
        super.onPause()
    }

    private fun setupNightModeSwitch() {
        // The cast is as?, so if the action view is not a SwitchCompat, nightModeSwitch stays null
        // and tapping the drawer item does nothing. isChecked is set before the listener is added,
        // so the initial value does not call setNightMode.
        val switch = navigationView.menu.findItem(R.id.nav_night_mode)
            ?.actionView as? SwitchCompat

        nightModeSwitch = switch
        switch?.isChecked = isNightMode()
        switch?.setOnCheckedChangeListener { _, isChecked -> setNightMode(isChecked) }
    }

    private fun setupBillingManager() {
        billingManager = BillingManager(this, presenter)
    }

    /**
     * The purchase token goes to the billing manager to be consumed; after onDestroy the call does
     * nothing.
     */
    override fun onEmojiPurchased(purchaseToken: String) {
        billingManager?.consume(purchaseToken)
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which opens the store and
     * finishes this activity.
     */
    override fun showUpdatePrompt() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.alert_update_app_title)
        builder.setMessage(R.string.alert_update_app)
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.ok,
            UpdateDialogListener(builder, this)
        ).show()
    }

    override fun onEmojiConsumed(emoji: String, token: String) {
        AlertDialog.Builder(this)
            .setMessage(R.string.purchase_package_emoji)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onPurchasesStarted() {
        toastResource(R.string.verify_purchase)
    }

    /**
     * The first call also builds the ad through the lazy delegate.
     */
    override fun loadInterstitialAd() {
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * The drawer item is hidden before the confirmation is shown.
     */
    override fun onAdsRemoved() {
        navigationView.menu
            .findItem(R.id.nav_remove_ads)
            ?.isVisible = false

        AlertDialog.Builder(this)
            .setMessage(R.string.purchase_remove_ads)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The throwable is logged, but the user sees only the generic purchase error toast.
     */
    override fun showError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        toastResource(R.string.error_verify_purchase)
    }

    private fun setupBottomNavigation() {
        // Unknown item ids map to null and change nothing, yet the listener still returns true, so
        // the bar marks the item as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.navigation_chat -> ChatListFragment.newInstance()
                R.id.navigation_follow -> AdviceFollowingFragment.newInstance()
                R.id.navigation_home -> AdviceListFragment.newInstance()
                else -> null
            }

            fragment?.let {
                // Picking the tab that is already shown calls onSetup on the existing fragment
                // rather than replacing it.
                if (currentFragment?.javaClass == it.javaClass) {
                    currentFragment?.onSetup()
                } else {
                    // Only the advice list gets the category header and the floating button.
                    val showSearch = it is AdviceListFragment
                    currentFragment = fragment
                    layoutCategory setVisible showSearch
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.container, it as Fragment)
                        .commit()

                    // A tab change resets the arrow, the sort order and the category.
                    // onTextEntered then closes search and calls animateArrowTo(false), which
                    // returns at once because the rotation is already 0.
                    imgArrow.rotation = 0.0f
                    selectedSortId = R.id.nav_order_recent
                    onTextEntered(getString(R.string.all_categories))
                    setFabExpanded(showSearch)
                    // Rebuilds the toolbar menu so that search and sort are removed or brought
                    // back to match the new tab.
                    supportInvalidateOptionsMenu()
                }
            }
            true
        }

        // The first fragment is placed directly, without the listener, so it gets no fade
        // animation and none of the reset steps.
        currentFragment = AdviceListFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, currentFragment!! as Fragment)
            .commit()
    }

    private fun setupDrawer() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The toggle links the toolbar's drawer button to drawerLayout; syncState makes the icon
        // match the drawer's current open state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            findViewById(R.id.toolbar), // toolbar
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // Drawer item taps go to onNavigationItemSelected.
        findViewById<NavigationView>(R.id.navigationView)!!.setNavigationItemSelectedListener(this)
    }

    private fun setupSearch() {
        val editText = searchEdit

        // The cursor is shown only while the field has focus.
        editText.setOnFocusChangeListener { _, hasFocus ->
            editText.isCursorVisible = hasFocus
        }

        btnCloseSearch.setColorFilter(
            ContextCompat.getColor(this, R.color.primary_text)
        )
        btnCloseSearch.setOnClickListener { setSearchVisible(false) }
        // Either the keyboard's search action or a hardware Enter key-down submits the query,
        // hides the keyboard and consumes the event; anything else returns false so the default
        // handling runs.
        editText.setOnEditorActionListener { _, actionId, event ->
            val isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH ||
                ((event?.action == KeyEvent.ACTION_DOWN) && (event.keyCode == KeyEvent.KEYCODE_ENTER))

            if (isSearchAction) {
                submitSearchQuery()
                AlertHelper.hideKeyboard(editText, true)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * The flag is saved first; the icon changes now only if the menu already exists, and otherwise
     * onCreateOptionsMenu applies it.
     */
    override fun showNewNotifications(enabled: Boolean) {
        hasNotifications = enabled
        optionsMenu?.findItem(R.id.action_notification)
            ?.setIcon(
                if (enabled) {
                    R.drawable.ic_notifications_white
                } else {
                    R.drawable.ic_notifications_none_white
                }
            )
    }

    /**
     * The tutorial points at the floating button; transparentTarget leaves the button itself
     * visible through the overlay.
     */
    override fun showTutorial() {
        val view = fabButton
        val intro = TapTarget.forView(
            view,
            getString(R.string.tutorial_title),
            getString(R.string.tutorial_description)
        ).transparentTarget(true)

        TapTargetView.showFor(this, intro)
    }

    override fun hideProgress() {
        navigationView.menu
            .findItem(R.id.nav_remove_ads)
            ?.isVisible = false
    }

    private fun setupRateDialog() {
        // The rate prompt needs 3 install days and 3 launches, with a remind interval of 2; the
        // rating chosen on its buttons goes to analytics.
        val dialog = AppRate.with(this as Context)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setInstallDays(3)
            .setLaunchTimes(3)
            .setRemindInterval(2)
            .setOnClickButtonListener(object : OnClickButtonListener {
                override fun onClickButton(rating: Int) {
                    analytics.trackRateChoice(rating)
                }
            })

        // monitor() runs before the condition check, so this launch counts toward it.
        dialog.monitor()
        AppRate.showRateDialogIfMeetsConditions(this)
    }

    override fun showLoginRequired() {
        val intent = LoginActivity.newIntent(this)
        startActivity(intent)
    }

    private fun setFabExpanded(visible: Boolean) {
        val fab = fabButton
        if (visible) fab.show() else fab.hide()
    }

    /**
     * Choosing a category closes search, writes the label into the header and closes the category
     * panel. requestLayout lets the header resize to fit the new text.
     */
    override fun onTextEntered(text: String) {
        setSearchVisible(false)

        txtCategory.let {
            it.text = text
            it.requestLayout()
        }
        animateArrowTo(false)
    }

    private fun animateArrowTo(shouldOpen: Boolean) {
        val imageArrow = imgArrow
        // The state is read from the current rotation. While an animation is running, the rotation
        // sits between 0 and -180, so that counts as not open.
        val isCurrentlyOpen = imageArrow.rotation == -180.0f
        // Returns early when already in the requested state, so setCategoriesOpen is not repeated for the
        // same value.
        if (isCurrentlyOpen == shouldOpen) {
            return
        }

        // Opening turns the arrow from 0 to -180 and closing turns it back; the ScreenView
        // fragment is told the new state right away, without waiting for the animation.
        if (isCurrentlyOpen) {
            imageArrow.animate().rotation(0.0f)
        } else {
            imageArrow.animate().rotation(-180.0f)
        }

        (currentFragment as? ScreenView)
            ?.setCategoriesOpen(shouldOpen)
    }

    private fun setSearchVisible(visible: Boolean) {
        // Returns when the card is already in the requested state, so no reveal animation runs
        // twice.
        if (visible == (cardSearch.visibility == View.VISIBLE)) {
            return
        }

        val source = (toolbar as Toolbar).findViewById<View>(R.id.action_search)
        val target = cardSearch

        // The work runs when the reveal ends. Hiding clears the text and submits it, so the
        // fragment gets search("") and its list returns to unfiltered. Showing opens the keyboard.
        RevealAnimator.reveal(source, target, visible, object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val searchEdit = searchEdit
                if (!visible) {
                    val searchView = cardSearch
                    searchView.hide()
                    AlertHelper.hideKeyboard(searchEdit, true)
                    searchEdit.setText("")
                    submitSearchQuery()
                } else {
                    AlertHelper.showKeyboard(searchEdit)
                }
            }
        })
    }

    private fun submitSearchQuery() {
        val searchView = searchEdit
        // Input is trimmed, so "  rain " is sent as "rain". An empty or blank query still goes to
        // the fragment but is not tracked.
        val text = searchView.text.toString().trim()

        (currentFragment as? ScreenView)
            ?.search(text)

        if (!TextUtils.isEmpty(text)) {
            analytics.trackSearch(text)
        }
    }

    /**
     * The short order code goes unchanged to the fragment, when it implements ScreenView.
     */
    private fun applySortOrder(order: String) {
        (currentFragment as? ScreenView)
            ?.sortBy(order)
    }

    /**
     * Back closes, in order: the drawer, then search, then the category panel, then returns to the
     * home tab. Only on the home tab with nothing open does it finish a root task or fall back to
     * the default.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (cardSearch.visibility == View.VISIBLE) {
            setSearchVisible(false)
        } else if (imgArrow.rotation != 0.0f) {
            animateArrowTo(false)
        } else {
            if (navigation.selectedItemId != R.id.navigation_home) {
                navigation.selectedItemId = R.id.navigation_home
            } else if (isTaskRoot) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        // Every rebuild of the menu also closes search; if search is already hidden,
        // setSearchVisible returns early.
        setSearchVisible(visible = false)

        optionsMenu = menu
        menu.findItem(R.id.action_notification)
            .setIcon(
                if (hasNotifications) {
                    R.drawable.ic_notifications_white
                } else {
                    R.drawable.ic_notifications_none_white
                }
            )

        // Other tabs lose sort and search but keep the notification icon.
        if (navigation.selectedItemId != R.id.navigation_home) {
            menu.removeItem(R.id.action_sort)
            menu.removeItem(R.id.action_search)
            return true
        }

        // The menu is inflated fresh each time, so only the entry matching selectedSortId gets the
        // primary color and all the others keep plain titles. An entry with a null title is
        // skipped.
        val menuSort = menu.findItem(R.id.action_sort)
        val subMenu = menuSort.subMenu!!
        val count = subMenu.size()
        for (position in 0 until count) {
            val item = subMenu.getItem(position)
            if (item.itemId != selectedSortId) {
                continue
            }

            val title = item.title ?: continue
            val content = SpannableString(title)
            val color = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary))
            content.setSpan(color, 0, title.length, 0)
            item.title = content
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item?.itemId ?: return super.onOptionsItemSelected(item)
        when (itemId) {
            R.id.action_notification -> {
                // The notification screen opens only when requireLogin() returns true.
                if (presenter.requireLogin()) {
                    val intent = NotificationActivity.createIntent(this)
                    startActivity(intent)
                }
            }

            R.id.action_search -> setSearchVisible(visible = true)

            // Each sort entry saves its id, rebuilds the menu so that entry is colored, and passes
            // its code to the fragment.
            R.id.nav_order_recent -> {
                selectedSortId = itemId
                invalidateOptionsMenu()
                applySortOrder("new")
                return true
            }

            R.id.nav_order_popular -> {
                selectedSortId = itemId
                invalidateOptionsMenu()
                applySortOrder("pop")
                return true
            }

            R.id.nav_order_random -> {
                selectedSortId = itemId
                invalidateOptionsMenu()
                applySortOrder("rnd")
                return true
            }

            // Here the sort changes only when requireLogin() returns true; the click is consumed
            // either way.
            R.id.nav_order_my_advice -> {
                if (presenter.requireLogin()) {
                    selectedSortId = itemId
                    invalidateOptionsMenu()
                    applySortOrder("my")
                }
                return true
            }
        }
        // Search and notification clicks, and any unknown item, also end up in the default
        // handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_share -> {
                analytics.trackShareApp()
                // Shares plain text made of a fixed store address followed by this app's package
                // name, through a chooser.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName)
                startActivity(Intent.createChooser(share, getString(R.string.share_app_to)))
            }
            R.id.nav_contact -> {
                // A mailto intent to a fixed address, with the app name and a fixed suffix as the
                // subject.
                val mailIntent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "contact@app.example", null)
                )
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v1.9.2")
                startActivity(Intent.createChooser(mailIntent, getString(R.string.send_mail)))
            }
            R.id.nav_rate -> showRateDialog()
            R.id.nav_google_play -> {
                analytics.trackMoreApps()
                AlertHelper.openPlayStore(this)
            }

            R.id.nav_profile -> {
                if (presenter.requireLogin()) {
                    val intent = ProfileEditActivity.createIntent(this)
                    startActivity(intent)
                }
            }

            R.id.nav_my_status -> {
                if (presenter.requireLogin()) {
                    StatusDialogFragment()
                        .show(supportFragmentManager, "status")
                }
            }
            // The click is forwarded to the switch, which toggles it and so calls setNightMode
            // through its listener.
            R.id.nav_night_mode -> nightModeSwitch?.performClick()
            R.id.nav_terms -> TermsDialogFragment().show(supportFragmentManager, "terms")
            R.id.nav_quaviren -> {
                // Admin rights are checked again here because the item's visibility is only refreshed in
                // onResume.
                if (presenter.isAdmin()) {
                    val intent = QuavirenActivity.createIntent(this)
                    startActivity(intent)
                }
            }
            R.id.nav_remove_ads -> {
                if (presenter.requireLogin()) {
                    showRemoveAdsDialog()
                }
            }
        }
        // Returning false means the drawer does not mark the tapped item as checked.
        return false
    }

    private fun showRateDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate) { _, _ ->
                AlertHelper.openStore(this)
                analytics.trackRating("rate_menu")
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Confirming starts the purchase of "remove_ads" as an in-app product; after onDestroy it does
     * nothing.
     */
    private fun showRemoveAdsDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.remove_ads_description)
            .setPositiveButton(R.string.remove_ads) { _, _ ->
                billingManager?.purchase("remove_ads", "inapp")
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * super runs first. The ad is shown only on a multiple of five results, when the presenter
     * allows it and an ad has finished loading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The interstitial is only considered on every fifth result
        activityResultCount++
        if (activityResultCount % 5 != 0) {
            return
        }

        if (presenter.isNotificationEnabled() && interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }

    /**
     * The ad unit id comes from a string resource. When an ad is closed, a new one starts loading,
     * so one can be ready for the next fifth result.
     */
    private fun createInterstitialAd(): InterstitialAd {
        val instance = InterstitialAd(this)
        instance.adUnitId = getString(R.string.banner_ad_interstitial)
        instance.adListener = object : AdListener() {
            override fun onAdClosed() {
                interstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        return instance
    }
}
