/*
 * Drives two account settings screens under Robolectric against a local server and checks each
 * change both on screen and where it is stored, on the server or on the device.
 * openAccountSettings and openNewestSettings start a process, sign up a fresh user and wait until
 * the screen has loaded its settings. remoteConfig reads the server's copy for comparison, and
 * confirm accepts the latest dialog. withSubscription records a purchase before a test and
 * consumes it afterwards.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import app.advice.ServerRepository
import app.payload.UserConfigDto
import app.prefs.LanguageStore
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.UserAccountManager
import com.landatro.ombroamigo.feature.config.ui.ConfigActivity
import com.landatro.ombroamigo.util.RetrofitException
import localserver.LocalServer
import android.app.Activity
import android.widget.CompoundButton
import android.widget.Spinner
import app.advice.ServerRepository as Server
import app.prefs.PaperPreferences
import model.ConfigSettings
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import org.junit.After
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConfigScreensTest {

    /**
     * The server starts once per class; count keeps names unique within the run.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()

    @After fun stop() {
        // Closes the screens in launch order before ending the process.
        screens.forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * Time modulo 100000 plus a counter, e.g. "cfg123450", gives each test its own user name.
     */
    private fun uniqueName(prefix: String = "cfg") = "$prefix${System.nanoTime() % 100000}${count++}"

    /**
     * Asks the server for the user's config in the language held by the session store.
     */
    private fun remoteConfig(): UserConfigDto = Host.provided<ServerRepository>("serverRepositoryProvider")
        .findUserConfig(Host.provided<LanguageStore>("sessionStoreProvider").getLanguage()).blockingGet()

    private fun <T : android.app.Activity> open(type: Class<T>): T {
        // Launches with an explicit intent for the class and registers the controller for teardown
        // in stop.
        val c = Robolectric.buildActivity(type, android.content.Intent(RuntimeEnvironment.getApplication(), type)).setup()
        screens += c
        return c.get()
    }

    private fun openAccountSettings(): ConfigActivity {
        Host.startProcess()
        Host.signUp(uniqueName())
        val screen = open(ConfigActivity::class.java)
        // The open-chat radio being checked shows that the settings came from the server.
        Host.waitFor("settings loaded") { screen.findViewById<RadioButton>(R.id.radioChatOpen).isChecked }
        return screen
    }

    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test fun whoMaySendChatRequestsIsKeptOnTheServer() {
        val screen = openAccountSettings()
        screen.findViewById<RadioButton>(R.id.radioChatBlocked).performClick()
        Host.waitFor("chat type saved") { remoteConfig().chatType == "blocked" }
        // Blocking chats also makes the request type group visible.
        Host.waitFor("chat types shown") { screen.findViewById<View>(R.id.radioGroupRequest).visibility == View.VISIBLE }
    }

    @Test fun profileVisibilityAndTypeAreKeptOnTheServer() {
        val screen = openAccountSettings()
        screen.findViewById<RadioButton>(R.id.radioProfileHidden).performClick()
        screen.findViewById<RadioButton>(R.id.radioProfileReduced).performClick()
        // Both clicks together must leave the profile hidden with the reduced type on the server.
        Host.waitFor("profile saved") { remoteConfig().let { it.profileHidden && it.profileType == "reduced" } }
        screen.findViewById<RadioButton>(R.id.radioProfileVisible).performClick()
        Host.waitFor("profile visible") { !remoteConfig().profileHidden }
    }

    @Test fun theReactionsSwitchTurnsTheCommentNotificationsOff() {
        val screen = openAccountSettings()
        val reactions = screen.findViewById<CompoundButton>(R.id.switchNotifyReactions)
        Host.waitFor("notifications shown") { reactions.isChecked }
        // Setting isChecked directly fires the change listener just as a tap would.
        reactions.isChecked = false
        assertTrue(!screen.findViewById<CompoundButton>(R.id.switchNotifyComments).isChecked)
        // Turning reactions off also unchecks comments and stores notificationAdvice as false on
        // the device.
        assertTrue(!Host.provided<app.repository.ConfigDataManager>("configDataManagerProvider").getNotificationSettings().notificationAdvice)
    }

    @Test fun logoutClearsTheUserAfterConfirmation() {
        val screen = openAccountSettings()
        screen.findViewById<View>(R.id.buttonLogout).performClick()
        confirm()
        Host.waitFor("logged out") { screen.isFinishing }
        assertEquals(screen.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
        assertNull(Host.provided<UserAccountManager>("userRepositoryProvider").userId)
    }

    @Test fun deleteAccountRemovesItOnTheServer() {
        val screen = openAccountSettings()
        val accounts = Host.provided<UserAccountManager>("userRepositoryProvider")
        val name = accounts.getCurrentUser(false)!!.name
        screen.findViewById<View>(R.id.buttonDeleteAccount).performClick()
        confirm()
        Host.waitFor("deleted") { screen.isFinishing }
        assertEquals(screen.getString(R.string.account_deleted_success), ShadowToast.getTextOfLatestToast())
        // After deletion, signing in with the user's Facebook token must give a 404.
        val error = runCatching { accounts.signInWithFacebookToken("token-$name").blockingAwait() }.exceptionOrNull()
        assertEquals(404, (error as RetrofitException).code())
    }

    @Test fun hiddenProfilesAndClosedChatsAreRespectedByOthers() {
        Host.startProcess()
        val hidden = uniqueName("hid")
        val hiddenId = Host.signUp(hidden)
        val server = Host.provided<ServerRepository>("serverRepositoryProvider")
        // Runs as the hidden user, who closes chats and hides the profile before a second user
        // signs up.
        server.updateUserConfig("en", chatType = "blocked", profileHidden = true).blockingGet()
        Host.signUp(uniqueName())
        // The second user finds no one when searching for the hidden name.
        assertTrue(Host.provided<BlockRepository>("blockRepositoryProvider").findUsers(hidden, 1).blockingGet().isEmpty())
        val refused = runCatching { Host.provided<ChatRepository>("chatRepositoryProvider").fetchToken(hiddenId).blockingGet() }
        assertEquals(403, (refused.exceptionOrNull() as RetrofitException).code())
    }

    @Test fun withoutASessionTheScreenTellsOfTheError() {
        Host.startProcess()
        // With local user data cleared, the screen has no session to load settings with.
        Host.provided<UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()
        open(ConfigActivity::class.java)
        Host.waitFor("error shown") { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.error) }
    }

    // ---- the newest settings screen (feature/config/ConfigActivity) ----

    /**
     * That screen opens the premium screen, which comes into the build on another branch: until
     * both are in, these tests are skipped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun openNewestSettings(signUp: Boolean = true): Activity {
        // With signUp false the running process and user are reused, so a second screen reads what
        // the first one saved.
        if (signUp) {
            Host.startProcess()
            Host.signUp(uniqueName())
        }
        val screen = open(com.landatro.ombroamigo.feature.config.ConfigActivity::class.java)
        // The sound switch becomes visible only after the remote config has loaded.
        Host.waitFor("remote config") { screen.findViewById<View>(R.id.switchSound).visibility == View.VISIBLE }
        return screen
    }

    /**
     * Pops the next started activity, so each call sees only the activity started after the
     * previous call.
     */
    private fun nextStarted(screen: Activity) = shadowOf(screen).nextStartedActivity?.component?.className

    /**
     * The device-side display settings; null when nothing is stored under that key.
     */
    private fun settings() = Host.provided<PaperPreferences>("preferencesProvider").get<ConfigSettings>("config_settings")

    @Test fun remoteConfigIsLoadedAndChangesGoToTheServer() {
        val screen = openNewestSettings()
        assertTrue(screen.findViewById<CompoundButton>(R.id.switchSound).isChecked)
        screen.findViewById<View>(R.id.switchSound).performClick()
        screen.findViewById<View>(R.id.radioModeBlocked).performClick()
        // One toggle of the sound switch and one mode change must both reach the server.
        Host.waitFor("saved") { remoteConfig().let { !it.sound && it.chatType == "blocked" } }
        screen.findViewById<View>(R.id.btnBlockTexts).performClick()
        assertTrue(nextStarted(screen)!!.endsWith("BlockTextActivity"))
        screen.findViewById<View>(R.id.btnBlockUsers).performClick()
        assertTrue(nextStarted(screen)!!.endsWith("BlockUserActivity"))
    }

    @Test fun withoutPremiumTheGatedSettingAndThemesOpenThePremiumScreen() {
        val screen = openNewestSettings()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnBecomePremium).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnViewPremium).visibility)
        // Without premium, the gated switch opens the premium screen instead of changing the
        // setting.
        screen.findViewById<View>(R.id.switchMainEnabled).performClick()
        assertTrue(nextStarted(screen)!!.endsWith("PremiumActivity"))
        val themes = screen.findViewById<Spinner>(R.id.spinnerTheme)
        // Picking a premium theme likewise opens the premium screen, and the spinner then returns
        // to the first theme.
        themes.setSelection(theme.ThemeOption.NIGHT_SKY.ordinal)
        Host.waitFor("premium screen") { nextStarted(screen)?.endsWith("PremiumActivity") == true }
        assertEquals(0, themes.selectedItemPosition)
        // The gated setting is still on at the server, so the earlier click saved nothing.
        assertTrue(remoteConfig().notifications)
    }

    @Test fun displaySettingsAreKeptOnTheDevice() {
        val screen = openNewestSettings()
        screen.findViewById<View>(R.id.switchShowTime).performClick()
        screen.findViewById<View>(R.id.radioHideIcon).performClick()
        // Turning off the time and the icon stores exactly those two changes on the device.
        assertEquals(ConfigSettings(showTime = false, showIcon = false), settings())
        assertTrue(!openNewestSettings(signUp = false).findViewById<CompoundButton>(R.id.switchShowTime).isChecked)
    }

    @Test fun deletingDataAsksForConfirmationAndDeletesOnTheServer() {
        val screen = openNewestSettings()
        val server = Host.provided<Server>("serverRepositoryProvider")
        // Creates an advice first so the deletion has something to remove on the server.
        val advice = server.createAdvice("en", 1, "an advice that will be deleted").blockingGet()
        screen.findViewById<View>(R.id.btnDeleteData).performClick()
        Host.waitFor("choices") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        Host.waitFor("confirmation") { (ShadowDialog.getLatestDialog() as AlertDialog).listView == null }
        confirm()
        Host.waitFor("deleted") { screen.isFinishing }
        assertEquals(screen.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
        // Once deleted, fetching the advice by its id fails.
        assertTrue(runCatching { server.findAdviceById("en", advice.id).blockingGet() }.isFailure)
    }

    @Test fun resetAndCachesAfterTheirChecks() {
        val screen = openNewestSettings()
        screen.findViewById<View>(R.id.btnClearImageCache).performClick()
        // With no image cache, the button reports an invalid option.
        Host.waitFor("nothing to clear") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.invalid_option) }
        // A file written into the cache directory proves that the clear-data label empties it.
        val cached = File(screen.cacheDir, "cached").apply { writeText("x") }
        screen.findViewById<View>(R.id.clearDataLabel).performClick()
        Host.waitFor("cache cleared") { !cached.exists() }

        // Changes a display setting first so the reset has stored settings to remove.
        screen.findViewById<View>(R.id.switchShowCount).performClick()
        screen.findViewById<View>(R.id.btnReset).performClick()
        confirm()
        Host.waitFor("reset") { screen.isFinishing }
        assertEquals(screen.getString(R.string.please_restart), ShadowToast.getTextOfLatestToast())
        assertNull(settings())
    }

    /** A subscription recorded in the billing stand-in for the test, consumed again at its end. */
    private fun withSubscription(sku: String, test: () -> Unit) {
        // Each run gets its own purchase token, so consuming it in finally affects only this
        // purchase.
        val token = "tok${System.nanoTime()}"
        BillingClient.recordPurchaseForTest("""{"productId":"$sku","purchaseToken":"$token","autoRenewing":true}""", "signature")
        try {
            test()
        } finally {
            // A new client is built for the consume call, which runs even when the test fails, so
            // the subscription does not carry over.
            BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.build().apply {
                startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(responseCode: Int) {}
                    override fun onBillingServiceDisconnected() {}
                })
                consumeAsync(token) { _, _ -> }
            }
        }
    }

    @Test fun aSubscriptionTheServerAcceptsUnlocksTheGatedSetting() = withSubscription("premium_monthly") {
        val screen = openNewestSettings()
        Host.waitFor("subscriber") { screen.findViewById<View>(R.id.btnViewPremium).visibility == View.VISIBLE }
        // The theme adapter turns premium only after the server accepts the subscription.
        Host.waitFor("premium") { (screen.findViewById<Spinner>(R.id.spinnerTheme).adapter as settings.ThemeAdapter).isPremium() }
        screen.findViewById<View>(R.id.switchMainEnabled).performClick()
        // With premium, the gated switch saves the setting instead of opening the premium screen.
        Host.waitFor("saved") { !remoteConfig().notifications }
        screen.findViewById<View>(R.id.btnViewPremium).performClick()
        // The premium link carries the subscribed product as its sku parameter, followed by more
        // parameters.
        assertTrue(shadowOf(screen).nextStartedActivity.data.toString().contains("sku=premium_monthly&"))
    }

    @Test fun aSubscriptionTheServerRefusesUnlocksNothing() = withSubscription("not_sold") {
        val screen = openNewestSettings()
        // The subscriber button shows as soon as a purchase exists, but the server refuses
        // "not_sold".
        Host.waitFor("subscriber") { screen.findViewById<View>(R.id.btnViewPremium).visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.switchMainEnabled).performClick()
        // The gated switch still opens the premium screen because the refused subscription unlocks
        // nothing.
        assertTrue(nextStarted(screen)!!.endsWith("PremiumActivity"))
    }

    @Test fun aChangeTheServerRefusesTellsOfTheErrorAndShowsItInPlaceOfTheSettings() {
        val screen = openNewestSettings()
        // Logging out on the server ends the session, so the next change is refused.
        Host.provided<ServerRepository>("serverRepositoryProvider").logout("en").blockingAwait()
        screen.findViewById<View>(R.id.switchVibrate).performClick()
        Host.waitFor("error") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.error_try_again) }
        // The error view is found by its "errorConfig" tag inside the base layout and replaces the
        // settings, whose switches are hidden.
        Host.waitFor("error view") { screen.findViewById<View>(R.id.layoutBase).findViewWithTag<View>("errorConfig").visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.switchVibrate).visibility)
    }
}
