package com.landatro.ombroamigo

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.model.NotificationAction
import app.prefs.NotificationStore
import app.repository.WarningRepository
import app.repository.NotificationManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WarningTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    private var screen: ActivityController<WarningActivity>? = null

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun open(id: String): WarningActivity {
        screen = Robolectric.buildActivity(WarningActivity::class.java,
                WarningActivity.createIntent(RuntimeEnvironment.getApplication(), id)).setup()
        return screen!!.get()
    }

    /** A moderator warns a new user; returns the warning's id as the user's notification names it. */
    private fun warnedUser(message: String): String {
        val name = "warned${System.nanoTime() % 100000}${count++}"
        val uid = Host.signUp(name)
        LocalServer.setAdmin(Host.signUp("mod${System.nanoTime() % 100000}${count++}"), true)
        Host.provided<WarningRepository>("warningRepositoryProvider").sendMessage(uid, message).blockingAwait()
        Host.provided<UserAccountManager>("userRepositoryProvider").signInWithFacebookToken("token-$name").blockingAwait()
        return Host.provided<NotificationManager>("notificationRepositoryProvider").fetchNotifications().blockingGet()
                .first { it.action == NotificationAction.WARNING }.actionId
    }

    @Test fun warningIsShownAndItsPendingNotificationCleared() {
        Host.startProcess()
        val id = warnedUser("Please be kind to others")
        val notifications = Host.provided<NotificationManager>("notificationRepositoryProvider")
        notifications.dispatchAction(NotificationAction.WARNING, id)

        val warning = open(id)
        Host.waitFor("warning shown") { warning.findViewById<TextView>(R.id.txtDescription).text.toString() == "Please be kind to others" }
        assertEquals(View.GONE, warning.findViewById<View>(R.id.progressBar).visibility)
        assertTrue(Host.provided<NotificationStore>("notificationStoreProvider").getNotifications().blockingGet().isEmpty())
    }

    @Test fun termsAndContactButtons() {
        Host.startProcess()
        Host.signUp("nowarn${System.nanoTime() % 100000}${count++}")
        val warning = open("no-such-warning")
        Host.waitFor("error shown") { ShadowToast.getTextOfLatestToast() == warning.getString(R.string.error) }

        warning.findViewById<View>(R.id.btnTerms).performClick()
        Host.waitFor("terms") { warning.supportFragmentManager.findFragmentByTag("terms") != null }

        warning.findViewById<View>(R.id.btnContactUs).performClick()
        val chooser = shadowOf(warning).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
