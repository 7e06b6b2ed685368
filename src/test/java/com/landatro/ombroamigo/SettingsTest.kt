/*
 * Exercises, under Robolectric, the profile settings screen, the blocked-users screen it opens and
 * the home screen's night-mode switch, against a local server started once for the class. Most
 * tests sign up one or more users, the last becoming the one shown, and then call open(), which
 * starts the process and builds the settings screen. Each test drives the views through clicks and
 * dialogs. It checks the results against repositories, stores and preferences obtained from Host.
 * Controllers are collected in screens, and stop() tears each one down before ending the process.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import app.model.User
import app.prefs.LanguageStore
import app.repository.BlockRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.app.AppCompatDelegate
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.profile.blocks.ui.BlocksActivity
import com.landatro.ombroamigo.feature.profile.edit.ui.ProfileEditActivity
import com.landatro.ombroamigo.util.RetrofitException
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The server starts once for the class; count keeps generated names distinct across tests.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    /**
     * Filled by open() and by the tests that build screens themselves.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @After fun stop() {
        // Torn down in launch order, each through pause, stop and destroy.
        screens.forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * Example: nanoTime ending in 00512 with count 7 gives set5127.
     */
    private fun uniqueName() = "set${System.nanoTime() % 100000}${count++}"

    /**
     * Looked up at each call, so it reaches the provider of the process running at that moment.
     */
    private fun accounts() = Host.provided<UserAccountManager>("userRepositoryProvider")

    private fun open(): ProfileEditActivity {
        Host.startProcess()
        // setup takes the screen through its start-up lifecycle before it is returned.
        val c = Robolectric.buildActivity(ProfileEditActivity::class.java,
                ProfileEditActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        screens += c
        return c.get()
    }

    /**
     * Works only on an AlertDialog; any other kind of dialog fails the cast.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Searches the whole view tree below the receiver, which here is the window's decor view.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    @Test fun settingsShowTheUserAndSaveAnEditedName() {
        val name = uniqueName()
        Host.signUp(name)
        val settings = open()
        // Waited for, since the name is not yet in place right after setup.
        Host.waitFor("user shown") { settings.findViewById<TextView>(R.id.txtUserName).text.contains(name) }
        // A new user's categories show the all-categories text.
        assertEquals(settings.getString(R.string.all_categories), settings.findViewById<TextView>(R.id.txtCategories).text.toString())

        settings.window.decorView.click(R.id.btnEditProfile)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.profileEditLayout).visibility)
        val renamed = uniqueName()
        settings.findViewById<TextInputLayout>(R.id.edtUserName).editText!!.setText(renamed)
        settings.window.decorView.click(R.id.btnSave)

        Host.waitFor("profile saved") { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.profile_updated) }
        // The new name is checked against the repository's current user, not only against the
        // field.
        assertEquals(renamed, accounts().getCurrentUser(false)!!.name)
        // Saving switches the screen from the edit layout back to the profile layout.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.profileLayout).visibility)
    }

    @Test fun shortOrTakenNamesAreRefused() {
        val taken = uniqueName()
        Host.signUp(taken)
        // This second sign-up is the current user, so taken belongs to another account.
        Host.signUp(uniqueName())
        val settings = open()
        val field = settings.findViewById<TextInputLayout>(R.id.edtUserName)
        Host.waitFor("user loaded") { field.editText!!.text.isNotEmpty() }

        // A four-letter name fails local validation at once, with no wait.
        field.editText!!.setText("abcd")
        settings.window.decorView.click(R.id.btnSave)
        assertEquals(settings.getString(R.string.validation_error_username), field.error)

        field.editText!!.setText(taken)
        settings.window.decorView.click(R.id.btnSave)
        // The taken name is rejected only after the server answers, so the error is waited for.
        Host.waitFor("conflict") { field.error == settings.getString(R.string.validation_error_uniq_username) }
    }

    @Test fun notificationSwitchesAndLanguageAreStored() {
        Host.signUp(uniqueName())
        val settings = open()
        // The sound switch being on marks the settings as loaded.
        Host.waitFor("settings shown") { settings.findViewById<Switch>(R.id.switchSound).isChecked }
        // Each switch is clicked once; the expected all-false Config means all four started out
        // on.
        listOf(R.id.switchAdvice, R.id.switchChat, R.id.switchVibrate, R.id.switchSound).forEach {
            settings.findViewById<Switch>(it).performClick()
        }
        val config = Host.provided<ConfigDataManager>("configDataManagerProvider")
        assertEquals(app.model.Config(false, false, false, false), config.getNotificationSettings())

        val spinner = settings.findViewById<Spinner>(R.id.spinnerLang)
        // Picks the index whose Language type is es; first throws if the adapter has none.
        spinner.setSelection((0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as app.model.Language).type == "es" })
        // The language store is reached through the provider named sessionStoreProvider.
        Host.waitFor("language stored") { Host.provided<LanguageStore>("sessionStoreProvider").getLanguage() == "es" }
    }

    @Test fun lockSwitchOpensPinCreationAndOffClearsThePin() {
        Host.signUp(uniqueName())
        val settings = open()
        val lock = settings.findViewById<SwitchCompat>(R.id.switchLockScreen)
        lock.performClick()
        // Turning the lock on starts the PIN creation screen.
        assertEquals(LockScreenCreateActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        val config = Host.provided<ConfigDataManager>("configDataManagerProvider")
        // Stores a PIN directly; pausing and resuming the first controller lets the screen read it
        // again, so the switch shows as on.
        config.passwordLock = "1234"
        screens[0].pause().resume()
        assertTrue(lock.isChecked)
        lock.performClick()
        // Switching it off removes the stored PIN.
        assertNull(config.passwordLock)
    }

    @Test fun logoutClearsTheSession() {
        Host.signUp(uniqueName())
        val settings = open()
        settings.window.decorView.click(R.id.btnLogout)
        confirmLatestDialog()
        // The screen finishes once logout completes, so finishing marks the end of the flow.
        Host.waitFor("logged out") { settings.isFinishing }
        assertNull(accounts().userId)
        assertEquals(settings.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast())
    }

    @Test fun deleteAccountRemovesItOnTheServer() {
        val name = uniqueName()
        Host.signUp(name)
        val settings = open()
        settings.window.decorView.click(R.id.btnDeleteAccount)
        confirmLatestDialog()
        Host.waitFor("account deleted") { settings.isFinishing }
        assertEquals(settings.getString(R.string.account_deleted_success), ShadowToast.getTextOfLatestToast())
        assertNull(accounts().userId)
        // Signing in with the token built from the deleted name must now get a 404 from the
        // server.
        val again = accounts().signInWithFacebookToken("token-$name").blockingGet()
        // The value returned is cast to RetrofitException to read its status.
        assertEquals(404, (again as RetrofitException).getStatusCode())
    }

    @Test fun blockedUsersAreListedAndUnblocked() {
        val otherName = uniqueName()
        val other = Host.signUp(otherName)
        Host.signUp(uniqueName())
        // Blocked by the current user, the second to sign up, through the repository rather than
        // the UI.
        Host.provided<BlockRepository>("blockRepositoryProvider").block(User(other, otherName, "man", 1, false)).blockingAwait()

        val settings = open()
        settings.window.decorView.click(R.id.btnUserBlocked)
        // Settings opens BlocksActivity for a result; the test builds that screen by hand from the
        // same intent.
        val asked = shadowOf(settings).nextStartedActivityForResult
        assertEquals(BlocksActivity::class.java.name, asked.intent.component!!.className)
        val c = Robolectric.buildActivity(BlocksActivity::class.java, asked.intent).setup()
        screens += c
        val blocks = c.get()
        val list = blocks.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("blocked user listed") { list.adapter!!.itemCount == 1 }
        // Gives the list a size and lays it out, so row 0 exists as a child that can be clicked.
        list.measure(1000, 1000); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        val items = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first entry of the row's options dialog, which leads to the confirm dialog.
        items.listView.performItemClick(null, 0, 0)
        confirmLatestDialog()

        Host.waitFor("unblocked") { list.adapter!!.itemCount == 0 }
        assertEquals(blocks.getString(R.string.user_unblocked_success), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, blocks.findViewById<View>(R.id.txtEmptyMessage).visibility)
        assertTrue(Host.provided<BlockRepository>("blockRepositoryProvider").loadBlocks().blockingGet().isEmpty())
    }

    @Test fun homesNightSwitchStoresTheModeAndRecreatesTheScreen() {
        Host.startProcess()
        val app = RuntimeEnvironment.getApplication()
        // Built from the package's launch intent with FLAG_ACTIVITY_NEW_TASK added.
        val c = Robolectric.buildActivity(HomeActivity::class.java,
                app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup()
        screens += c
        val home = c.get()
        // The switch is the action view of the night-mode item in the navigation menu.
        val night = home.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_night_mode).actionView as SwitchCompat
        assertEquals(false, night.isChecked)
        night.performClick()
        // Runs the work queued on the main looper, so the mode change takes effect before the
        // checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()

        // A missing key reads as -1, so a missing write fails this check.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferenceManager.getDefaultSharedPreferences(app).getInt("nightModeState", -1))
        assertTrue(home.isNightMode())
        // A second home screen built afterwards must start in night mode, as the night bits of its
        // uiMode show.
        val again = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        screens += again
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES,
                again.get().resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
    }
}
