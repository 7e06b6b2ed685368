/*
 * Tests the PIN lock: creating a four-digit PIN with a confirm step, and the lock shown over the
 * login screen after a pause. Each test starts its own process, because openLocked must set the
 * stored lock values after startProcess but before the screen is built. Teardown destroys
 * whichever screen the test kept. The stored PIN is read through ConfigDataManager and compared
 * with the raw preference.
 */
package com.landatro.ombroamigo

import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.lock.screen.LockScreenFragment
import app.prefs.PaperPreferences
import app.repository.ConfigDataManager
import com.landatro.ombroamigo.feature.lockscreen.create.ui.LockScreenCreateActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LockTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    /**
     * Star-typed because tests keep either the create screen or the login screen here for
     * teardown.
     */
    private var screen: ActivityController<*>? = null

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun config() = Host.provided<ConfigDataManager>("configDataManagerProvider")

    /**
     * Three digits keep Next disabled, and four move to the confirm step. A different second PIN
     * shows the invalid message and stores nothing; the matching one stores the PIN, shows a toast
     * and finishes.
     */
    @Test fun pinOfFourTypedTwiceIsStoredEncrypted() {
        Host.startProcess()
        val c = Robolectric.buildActivity(LockScreenCreateActivity::class.java,
                LockScreenCreateActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        screen = c
        val create = c.get()
        val pin = create.findViewById<EditText>(R.id.txtPassword)
        val next = create.findViewById<Button>(R.id.btnNext)

        pin.setText("123")
        assertEquals(false, next.isEnabled)
        pin.setText("1234"); next.performClick()
        assertEquals(create.getString(R.string.confirm_password), create.findViewById<TextView>(R.id.txtTitle).text.toString())
        pin.setText("9999"); next.performClick()
        assertEquals(create.getString(R.string.invalid_password), create.findViewById<TextView>(R.id.txtHelper).text.toString())
        assertNull(config().passwordLock)
        pin.setText("1234"); next.performClick()

        assertTrue(create.isFinishing)
        assertEquals(create.getString(R.string.lockscreen_activated), ShadowToast.getTextOfLatestToast())
        assertEquals("1234", config().passwordLock)
        // The manager returns 1234 while the raw password_lock preference holds something else, so
        // the value is transformed on write and reversed on read.
        assertNotEquals("1234", Host.provided<PaperPreferences>("preferencesProvider").get<String>("password_lock"))
    }

    /**
     * lastScreen is kept in epoch seconds, so 60 puts the last pause one minute back and 1 puts it
     * one second back. The tests expect a lock for the first and none for the second.
     */
    private fun openLocked(secondsSinceLastPause: Long): LoginActivity {
        Host.startProcess()
        config().passwordLock = "4321"
        config().lastScreen = System.currentTimeMillis() / 1000 - secondsSinceLastPause
        val c = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(RuntimeEnvironment.getApplication())).setup()
        screen = c
        ShadowLooper.idleMainLooper()
        return c.get()
    }

    /**
     * Returns null when no fragment tagged lock is attached, which is how the tests tell the
     * screen is unlocked.
     */
    private fun LoginActivity.lock() = supportFragmentManager.findFragmentByTag("lock") as LockScreenFragment?

    @Test fun lockShowsAfterTheTimeoutAndOpensOnlyForThePin() {
        // The groupFinger view is gone. A wrong PIN shows the helper, clears the field and leaves
        // the lock in place; the right PIN removes the fragment once a second of delayed work has
        // run.
        val screen = openLocked(60)
        val lock = screen.lock()!!
        val pin = lock.view!!.findViewById<TextInputEditText>(R.id.txtPassword)
        assertEquals(View.GONE, lock.view!!.findViewById<View>(R.id.groupFinger).visibility)

        pin.setText("0000")
        lock.view!!.findViewById<View>(R.id.btnCreate).performClick()
        assertEquals(View.VISIBLE, lock.view!!.findViewById<View>(R.id.txtHelper).visibility)
        assertEquals("", pin.text.toString())
        assertNotNull(screen.lock())

        pin.setText("4321")
        lock.view!!.findViewById<View>(R.id.btnCreate).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(screen.lock())
    }

    @Test fun noLockWithinTheTimeout() {
        val screen = openLocked(1)
        assertNull(screen.lock())
    }
}
