/*
 * Drives the app's home screen under Robolectric against a local server, covering its tabs,
 * search, drawer items, login gates, ad-removal purchases, notification polling, start-up sync,
 * update and rate prompts, and back navigation. The server starts once per class, while each test
 * gets a fresh process from Host.startProcess and hands it back to Host.endProcess after its
 * screen is destroyed. Tests that need data first sign users up and post advices through the app's
 * own repositories, then launch the screen. Because server calls finish asynchronously, they poll
 * the screen with Host.waitFor. Private fields of the activity and its fragments are read by
 * reflection to see state the UI does not expose.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.advice.ServerRepository
import app.advice.browse.AdviceListFragment
import app.chatlist.view.ChatListFragment
import app.model.Advice
import app.prefs.BlockCache
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import com.landatro.ombroamigo.feature.quaviren.list.ui.QuavirenActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import ui.advice.following.AdviceFollowingFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
        /**
         * Builds names that differ between tests sharing one server: the last six digits of
         * nanoTime, then a counter that grows on each call. For prefix "kw", a nanoTime ending in
         * 789012 and count 0, the result is "kw7890120".
         */
        fun unique(prefix: String) = prefix + (System.nanoTime() % 1_000_000) + (count++)
    }

    /**
     * Kept so the teardown, or a test that relaunches, can destroy the screen it launched; it
     * stays null until launch runs.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Before fun startProcess() = Host.startProcess()


    @After fun stopProgram() {
        // Destroys the screen before Host.endProcess, which expects the test's screens to be gone
        // when it removes the lifecycle observer and empties the preferences.
        home?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun launch(): HomeActivity {
        // setup drives the activity through create, start and resume; idling the main looper
        // afterwards runs any work the screen posted during start-up.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return home!!.get()
    }

    /**
     * Posts as whichever user the last sign-up left signed in, and blocks until the server returns
     * the created advice.
     */
    private fun post(text: String): Advice =
        Host.provided<AdviceRepository>("adviceRepositoryProvider").createAdvice(1, text).blockingGet()

    private fun feed(home: HomeActivity): List<Advice> {
        // Fails with a cast error if the container holds any fragment other than the advice list.
        val fragment = home.supportFragmentManager.findFragmentById(R.id.container) as AdviceListFragment
        // Reads the fragment's private items field by reflection and keeps only Advice entries, so
        // the assertions compare advice ids alone.
        val items = AdviceListFragment::class.java.getDeclaredField("items").apply { isAccessible = true }
        return (items.get(fragment) as List<*>).filterIsInstance<Advice>()
    }

    private fun drawer(home: HomeActivity, id: Int) {
        // Calls the activity's selection handler directly with the drawer's menu item instead of
        // opening the drawer, then idles so any posted work runs.
        home.onNavigationItemSelected(home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(id))
        ShadowLooper.idleMainLooper()
    }

    private fun drawerItemVisible(home: HomeActivity, id: Int) =
        home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(id).isVisible

    /**
     * Pops the next started intent from the shadow's queue, so each launch is seen by one call at
     * most; returns null when nothing was started.
     */
    private fun started(home: HomeActivity) = shadowOf(home).nextStartedActivity?.component?.className

    private fun config() = Host.provided<ConfigDataManager>("configDataManagerProvider")

    /**
     * Every tab change is followed by idling so the fragment transaction commits before the
     * container is read. The category bar is hidden on the followed tab and shown again on the
     * feed tab.
     */
    @Test fun bottomTabsSwitchBetweenFeedFollowedAndChats() {
        val home = launch()
        val tabs = home.findViewById<BottomNavigationView>(R.id.navigation)
        val current = { home.supportFragmentManager.findFragmentById(R.id.container) }

        tabs.selectedItemId = R.id.navigation_follow
        ShadowLooper.idleMainLooper()
        assertTrue(current() is AdviceFollowingFragment)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layoutCategory).visibility)

        tabs.selectedItemId = R.id.navigation_chat
        ShadowLooper.idleMainLooper()
        assertTrue(current() is ChatListFragment)

        tabs.selectedItemId = R.id.navigation_home
        ShadowLooper.idleMainLooper()
        assertTrue(current() is AdviceListFragment)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutCategory).visibility)
    }

    /**
     * The keyword is unique to this run, so only the advice posted with it can match. Waiting for
     * both advices first shows that a later single-item feed comes from the search, not from a
     * feed that had not loaded yet.
     */
    @Test fun searchReachesTheFeed() {
        Host.signUp(unique("seek"))
        val word = unique("kw")
        val found = post("An advice that talks about $word at length")
        val other = post("An advice about something else entirely")
        val home = launch()
        Host.waitFor("the feed") { feed(home).map { it.id }.containsAll(listOf(found.id, other.id)) }

        val search = home.findViewById<EditText>(R.id.searchEdit)
        search.setText(word)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        Host.waitFor("the search result") { feed(home).map { it.id } == listOf(found.id) }
    }

    /**
     * The second sign-up switches the session, so the two advices have different authors. Waiting
     * for the other author's advice shows the feed was unfiltered before the sort item is clicked.
     */
    @Test fun sortMyShowsOnlyTheUsersOwnAdvices() {
        Host.signUp(unique("other"))
        val others = post("An advice written by another person here")
        Host.signUp(unique("mine"))
        val mine = post("An advice written by the logged in user")
        val home = launch()
        Host.waitFor("the feed") { feed(home).any { it.id == others.id } }

        shadowOf(home).clickMenuItem(R.id.nav_order_my_advice)

        Host.waitFor("my advices") { feed(home).map { it.id } == listOf(mine.id) }
    }

    /**
     * No sign-up runs, and the previous test emptied the preferences at its end, so there is no
     * session. Each gated drawer item, the bell and the my-advices sort must start the login
     * screen, each launch being consumed by started, and no fragment tagged status may be added.
     */
    @Test fun loggedOutUserIsSentToLoginByEveryLoginCheck() {
        val home = launch()
        for (id in listOf(R.id.nav_profile, R.id.nav_my_status, R.id.nav_remove_ads)) {
            drawer(home, id)
            assertEquals(LoginActivity::class.java.name, started(home))
        }
        shadowOf(home).clickMenuItem(R.id.action_notification)
        assertEquals(LoginActivity::class.java.name, started(home))
        shadowOf(home).clickMenuItem(R.id.nav_order_my_advice)
        assertEquals(LoginActivity::class.java.name, started(home))
        assertNull(home.supportFragmentManager.findFragmentByTag("status"))
    }

    /**
     * With a session, profile and the bell start their own screens, while status and terms open
     * fragments that are found by tag.
     */
    @Test fun drawerOpensProfileStatusTermsAndNotifications() {
        Host.signUp(unique("drawer"))
        val home = launch()
        drawer(home, R.id.nav_profile)
        assertEquals(ProfileEditActivity::class.java.name, started(home))
        shadowOf(home).clickMenuItem(R.id.action_notification)
        assertEquals(NotificationActivity::class.java.name, started(home))
        drawer(home, R.id.nav_my_status)
        assertNotNull(home.supportFragmentManager.findFragmentByTag("status"))
        drawer(home, R.id.nav_terms)
        assertNotNull(home.supportFragmentManager.findFragmentByTag("terms"))
    }

    /**
     * On the first launch the user is not an admin, so the item is hidden and selecting it anyway
     * starts nothing.
     */
    @Test fun moderationItemIsShownOnlyToAnAdmin() {
        val name = unique("admin")
        val id = Host.signUp(name)
        var home = launch()
        assertFalse(drawerItemVisible(home, R.id.nav_quaviren))
        drawer(home, R.id.nav_quaviren)
        assertNull(started(home))
        // Destroyed here because the next launch replaces home, and the teardown only reaches the
        // last screen stored there.
        this.home!!.pause().stop().destroy()

        LocalServer.setAdmin(id, true)
        // The same name yields the same sign-in token, so the session is taken again for the
        // account the server now marks as admin before the relaunch.
        Host.signUp(name)
        home = launch()
        assertTrue(drawerItemVisible(home, R.id.nav_quaviren))
        drawer(home, R.id.nav_quaviren)
        assertEquals(QuavirenActivity::class.java.name, started(home))
    }

    /**
     * Selecting remove ads shows a dialog; its positive button is tapped and the looper idled so
     * the flow the button starts is under way.
     */
    private fun removeAdsConfirmed(home: HomeActivity) {
        drawer(home, R.id.nav_remove_ads)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * With no purchase recorded, confirming changes nothing: ads stay on and the drawer item stays
     * visible.
     */
    @Test fun removeAdsWithoutAPurchaseKeepsTheAds() {
        Host.signUp(unique("unpaid"))
        val home = launch()
        assertTrue(drawerItemVisible(home, R.id.nav_remove_ads))
        removeAdsConfirmed(home)
        assertTrue(config().isAdsEnabled())
        assertTrue(drawerItemVisible(home, R.id.nav_remove_ads))
    }

    @Test fun recordedRemoveAdsPurchaseIsValidatedAndRemovesTheAds() {
        val name = unique("payer")
        Host.signUp(name)
        val home = launch()
        removeAdsConfirmed(home)
        // The purchase is recorded after the flow has started, with a token unique to this user.
        // The app is expected to validate it with the server, turn ads off and hide the item.
        BillingClient.recordPurchaseForTest(
            """{"productId":"remove_ads","purchaseToken":"token-$name","purchaseState":0}""", "signature")

        Host.waitFor("the ads removed") { !config().isAdsEnabled() }
        assertFalse(drawerItemVisible(home, R.id.nav_remove_ads))
    }

    /**
     * The same purchase token is first validated for another account. Replaying it for the second
     * account is the case this test expects the server to refuse, leading to an error toast with
     * ads kept on.
     */
    @Test fun purchaseTheServerRefusesShowsAnErrorAndKeepsTheAds() {
        Host.signUp(unique("first"))
        val token = unique("shared")
        val purchase = """{"productId":"remove_ads","purchaseToken":"$token","purchaseState":0}"""
        Host.provided<app.repository.UserAccountManager>("userRepositoryProvider")
            .validatePurchase(purchase, "signature").blockingAwait()
        Host.signUp(unique("second"))
        val home = launch()
        BillingClient.recordPurchaseForTest(purchase, "signature")

        Host.waitFor("the error toast") {
            org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == home.getString(R.string.error_verify_purchase)
        }
        assertTrue(config().isAdsEnabled())
    }

    /**
     * A second user comments on the author's advice, then the author signs in again with the same
     * name, so an unread notification exists before launch. The private hasNotifications flag is
     * false right after launch and must turn true once polling runs.
     */
    @Test fun bellLightsUpWhenPollingFindsAnUnreadNotification() {
        val name = unique("author")
        Host.signUp(name)
        val advice = post("An advice that someone will comment on")
        Host.signUp(unique("reader"))
        Host.provided<AdviceRepository>("adviceRepositoryProvider").createComment(advice.id, "A comment").blockingGet()
        Host.signUp(name)
        val home = launch()
        val bell = HomeActivity::class.java.getDeclaredField("hasNotifications").apply { isAccessible = true }
        assertFalse(bell.getBoolean(home))

        Host.waitFor("the bell") { bell.getBoolean(home) }
    }

    /**
     * The first account created is the one blocked; the block is made on the server under the
     * blocker's session, while the local cache still lacks it. Setting error_send_push marks the
     * push token as unsent, so start-up must both fill the cache and clear that flag.
     */
    @Test fun startUpSyncsThePushTokenAndTheBlockedUsers() {
        val blocked = Host.signUp(unique("blocked"))
        Host.signUp(unique("blocker"))
        Host.provided<ServerRepository>("serverRepositoryProvider").blockUser(Host.provided<app.prefs.LanguageStore>("sessionStoreProvider").getLanguage(), blocked).blockingAwait()
        val prefs = Host.provided<PaperPreferences>("preferencesProvider")
        prefs.put("error_send_push", true)
        val blocks = Host.provided<BlockCache>("blockCacheProvider")
        assertFalse(blocks.isBlocked(blocked))

        launch()

        Host.waitFor("the blocked users") { blocks.isBlocked(blocked) }
        Host.waitFor("the push token") { !config().getErrorSendPush() }
    }

    @Test fun appBelowTheMinimumVersionMustUpdate() {
        // Builds the config manager before the remote-config defaults below are set.
        config()
        // Per the test's name, these defaults put the app below the minimum version, so launch
        // must show a dialog whose positive button finishes the activity.
        FirebaseRemoteConfig.getInstance().setDefaults(mapOf("app_min_version" to 51, "show_remove_ads" to true))
        val home = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(home.isFinishing)
    }

    /**
     * The hint is a TapTargetView added straight to the window's decor view, so it is searched for
     * among the decor's children.
     */
    private fun hintShown(home: HomeActivity): Boolean {
        val decor = home.window.decorView as android.view.ViewGroup
        return (0 until decor.childCount).any { decor.getChildAt(it) is com.getkeepsafe.taptargetview.TapTargetView }
    }

    /**
     * The first launch shows the hint and clears the show-tutorial flag. The second launch runs in
     * the same process, so the flag persists and no hint appears.
     */
    @Test fun createButtonHintIsShownOnceToALoggedOutUser() {
        assertTrue(hintShown(launch()))
        assertFalse(config().getShowTutorial())
        home!!.pause().stop().destroy()
        assertFalse(hintShown(launch()))
    }

    /**
     * Share and contact go through a chooser, so chosen reads the wrapped intent from
     * EXTRA_INTENT. The store link, and the rate dialog's positive button, start ACTION_VIEW
     * directly.
     */
    @Test fun drawerSharesContactsRatesOpensTheStoreAndSwitchesNightMode() {
        val home = launch()
        val chosen = { shadowOf(home).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.action }
        drawer(home, R.id.nav_share)
        assertEquals(android.content.Intent.ACTION_SEND, chosen())
        drawer(home, R.id.nav_contact)
        assertEquals(android.content.Intent.ACTION_SENDTO, chosen())
        drawer(home, R.id.nav_google_play)
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
        drawer(home, R.id.nav_rate)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)

        drawer(home, R.id.nav_night_mode)
        assertTrue(home.isNightMode())
    }

    /**
     * Each back press undoes one layer: first the search card, then the category menu, then a
     * non-home tab returns to home. Only after that does back finish the activity.
     */
    @Test fun backClosesSearchThenCategoriesThenReturnsHomeThenLeaves() {
        val home = launch()
        // Idles the looper over one second of clock so delayed posts and animations finish before
        // any visibility is read.
        val settle = { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS) }
        shadowOf(home).clickMenuItem(R.id.action_search)
        settle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.cardSearch).visibility)
        home.onBackPressed()
        settle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.cardSearch).visibility)

        home.findViewById<View>(R.id.layoutCategory).performClick()
        settle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.slidingMenu).visibility)
        home.onBackPressed()
        settle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.slidingMenu).visibility)

        val tabs = home.findViewById<BottomNavigationView>(R.id.navigation)
        tabs.selectedItemId = R.id.navigation_follow
        settle()
        home.onBackPressed()
        settle()
        assertEquals(R.id.navigation_home, tabs.selectedItemId)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test fun ratePromptWaitsForThreeDaysAndThreeLaunches() {
        // The rate library keeps one instance per JVM, bound to the first test's application.
        hotchemi.android.rate.AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Clearing the rate preferences makes the first launch look like a fresh install, so no
        // prompt appears. Next, the install date is set four days back (4 × 86,400,000 ms) with
        // three launches, so the relaunch meets both thresholds.
        val rate = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0)
        rate.edit().clear().commit()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
        home!!.pause().stop().destroy()

        rate.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 86_400_000L)
            .putInt("android_rate_launch_times", 3).commit()
        launch()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * Five results are fed back through startActivityForResult and receiveResult. The interstitial
     * the fifth result checks never loads, so nothing new is started and the activity stays open.
     */
    @Test fun fifthActivityResultChecksTheInterstitialWhichNeverLoads() {
        val home = launch()
        repeat(5) {
            home.startActivityForResult(android.content.Intent(home, ProfileEditActivity::class.java), 7)
            shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, android.app.Activity.RESULT_OK, null)
        }
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(home.isFinishing)
    }
}
