/*
 * Robolectric tests of the advice creation screen against a local server started once per class:
 * creating an advice from the home feed, the category and length checks, the login requirement,
 * and the cooldown and server refusals. Each test starts a fresh process through Host and clears
 * the stored last-advice and last-link dates before and after. launch records every activity
 * controller so teardown can pause, stop and destroy them newest first. Asynchronous results are
 * awaited with Host.waitFor.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.repository.AdviceRepository
import app.repository.ConfigDataManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.feature.advice.create.ui.AdviceCreateActivity
import com.landatro.ombroamigo.feature.advice.create.ui.CategoryDialogFragment
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import app.model.Advice
import app.advice.browse.AdviceListFragment
import app.advice.list.AdviceListAdapter
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdviceCreateTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Added to the signup names next to the nanosecond time so each test signs up its own
         * user.
         */
        private var count = 0
    }

    private val screens = ArrayList<ActivityController<out Activity>>()
    private lateinit var config: ConfigDataManager

    @Before fun startProcess() {
        Host.startProcess()
        config = Host.provided("configDataManagerProvider")
        // Cleared so that a date stored earlier does not trip the cooldowns of these sends.
        config.lastAdvice = null
        config.lastLink = null
    }

    @After fun stopProgram() {
        // Reversed so the newest screen is torn down before the ones under it.
        screens.reversed().forEach { it.pause().stop().destroy() }
        config.lastAdvice = null
        config.lastLink = null
        Host.endProcess()
    }

    @Test fun createsAdviceFromHomeAndFollowsIt() {
        // Example: a nanoTime ending in 4212345 and count 0 give "create123450".
        Host.signUp("create${System.nanoTime() % 100000}${count++}")
        val home = launch(HomeActivity::class.java, Intent())
        // Read anew on each call, since the feed's adapter items change as it loads.
        val feed = { home.supportFragmentManager.fragments.filterIsInstance<AdviceListFragment>().first()
            .view!!.findViewById<RecyclerView>(R.id.recycleView).adapter.let { it as AdviceListAdapter }.items.filterIsInstance<Advice>() }
        Host.waitFor("the feed") { feed().isNotEmpty() }
        home.findViewById<View>(R.id.fabButton).performClick()
        // Home is paused and stopped by hand, as starting another screen would do, so it can be
        // restarted at the end.
        screens.last().pause().stop()
        // The create screen is built from the intent that the button click started.
        val create = launch(AdviceCreateActivity::class.java, shadowOf(home).nextStartedActivity)
        pickCategory(create, "Family")
        assertEquals("Family", create.findViewById<TextView>(R.id.edtCategory).text.toString())
        val text = "Talk to them before the day ends ${System.nanoTime()}"
        create.findViewById<EditText>(R.id.edtText).setText(text)
        shadowOf(create).clickMenuItem(R.id.action_send)

        // Sending is asynchronous; the detail screen's intent only appears once it has finished.
        Host.waitFor("the advice detail") { shadowOf(create).peekNextStartedActivity() != null }
        val detail = shadowOf(create).nextStartedActivity
        assertEquals(AdviceDetailActivity::class.java.name, detail.component!!.className)
        val advice = detail.getSerializableExtra("advice") as Advice
        assertEquals(text, advice.message)
        assertEquals("Family", advice.category)
        assertTrue(create.isFinishing)
        // The new advice must also be among the advices the author follows.
        val followed = Host.provided<AdviceRepository>("adviceRepositoryProvider").fetchFollowedAdvices(null).blockingGet()
        assertTrue(followed.any { it.id == advice.id })
        // Bringing home back to the front must bring the new advice into its feed.
        screens.first().restart().resume()
        Host.waitFor("the new advice in the feed") { feed().any { it.id == advice.id } }
    }

    @Test fun screenRefusesWithoutCategoryOrWithShortText() {
        Host.signUp("short${System.nanoTime() % 100000}${count++}")
        val create = launch(AdviceCreateActivity::class.java, Intent())
        create.findViewById<EditText>(R.id.edtText).setText("Long enough text for an advice here")
        shadowOf(create).clickMenuItem(R.id.action_send)
        // With text but no category, sending is refused with a toast.
        assertEquals(create.getString(R.string.error_select_category), ShadowToast.getTextOfLatestToast())

        create.findViewById<View>(R.id.edtCategory).performClick()
        val dialog = categoryDialog(create).second
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming without a selection shows the error in another dialog and keeps the category
        // dialog open.
        assertEquals(create.getString(R.string.error_select_category), messageOf(ShadowDialog.getLatestDialog()))
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.waitFor("the dialog to close") { create.supportFragmentManager.findFragmentByTag("category") == null }

        pickCategory(create, "Work")
        // Two spaces on each side: 21 characters, 17 without them; the screen refuses it as too
        // short.
        create.findViewById<EditText>(R.id.edtText).setText("  nineteen letters!  ")
        shadowOf(create).clickMenuItem(R.id.action_send)
        assertEquals(create.getString(R.string.error_text_size), ShadowToast.getTextOfLatestToast())
        // Neither refused send started another screen.
        assertEquals(null, shadowOf(create).peekNextStartedActivity())
    }

    @Test fun sendingNeedsLogin() {
        // Clearing the local user data signs the user out.
        Host.provided<UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()
        val create = launch(AdviceCreateActivity::class.java, Intent())
        // The presenter is called directly, without the screen's own category and length checks.
        create.presenter.sendAdvice(2, "A long enough advice for the check")
        assertEquals(LoginActivity::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)
    }

    @Test fun cooldownsAndServerVerdictRefuseWithTheirMessages() {
        Host.signUp("cool${System.nanoTime() % 100000}${count++}")
        val create = launch(AdviceCreateActivity::class.java, Intent())

        // A last-advice date of now makes the advice cooldown refuse before anything is sent.
        config.lastAdvice = Date()
        create.presenter.sendAdvice(2, "A long enough advice for the check")
        assertEquals(create.getString(R.string.error_limit), messageOf(ShadowDialog.getLatestDialog()))

        config.lastAdvice = null
        // A text holding a link is checked against the last-link date instead.
        config.lastLink = Date()
        create.presenter.sendAdvice(2, "Read this first: https://example.org/help")
        assertEquals(create.getString(R.string.error_limit_url), messageOf(ShadowDialog.getLatestDialog()))

        config.lastLink = null
        // No cooldown applies now, so the short text reaches the server, whose refusal must leave
        // lastAdvice unset.
        create.presenter.sendAdvice(2, "too short")
        Host.waitFor("the server's verdict") {
            messageOf(ShadowDialog.getLatestDialog()) == create.getString(R.string.error_invalid_content)
        }
        assertEquals(null, config.lastAdvice)
        assertEquals(null, shadowOf(create).peekNextStartedActivity())
    }

    /**
     * setup() takes the activity through create, start and resume; the controller is kept for
     * teardown.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        screens.add(controller)
        return controller.get()
    }

    private fun categoryDialog(create: AdviceCreateActivity): Pair<CategoryDialogFragment, AlertDialog> {
        var shown: CategoryDialogFragment? = null
        // Waits until the dialog shows and its list has rows, since the categories load
        // asynchronously.
        Host.waitFor("the categories") {
            shown = create.supportFragmentManager.findFragmentByTag("category") as CategoryDialogFragment?
            shown?.dialog?.isShowing == true && (shown!!.recycler.adapter?.itemCount ?: 0) > 0
        }
        return shown!! to shown!!.dialog as AlertDialog
    }

    private fun pickCategory(create: AdviceCreateActivity, name: String) {
        create.findViewById<View>(R.id.edtCategory).performClick()
        val (fragment, dialog) = categoryDialog(create)
        rowNamed(fragment.recycler, name).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the dialog to close") { create.supportFragmentManager.findFragmentByTag("category") == null }
    }

    private fun rowNamed(recycler: RecyclerView, name: String): View {
        // Measured and laid out by hand at 480 by 2000 pixels so the list creates its row views;
        // only rows that fit in that height can be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txtName).text == name }
    }

    /**
     * Text of the dialog's standard message view; null when there is no dialog or no such view.
     */
    private fun messageOf(dialog: android.app.Dialog?): String? =
            dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
