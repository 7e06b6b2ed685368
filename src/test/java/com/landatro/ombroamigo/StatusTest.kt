package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.PaperPreferences
import app.repository.UserAccountManager
import app.status2.StatusDialogFragment
import com.android.billingclient.api.BillingClient
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 7, job 4: the status dialog from Home's drawer, against the local server. */
@RunWith(RobolectricTestRunner::class)
class StatusTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var counter = 0
    }

    private var home: ActivityController<HomeActivity>? = null

    @After fun stopProgram() {
        home?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun openStatus(): Pair<HomeActivity, AlertDialog> {
        Host.startProcess()
        Host.signUp("status${System.nanoTime() % 100000}${counter++}")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        return home!!.get() to show(home!!.get())
    }

    /** Opens the dialog from the drawer's "my status" item and waits for the nine items. */
    private fun show(activity: HomeActivity): AlertDialog {
        val drawer = activity.findViewById<NavigationView>(R.id.navigationView)
        activity.onNavigationItemSelected(drawer.menu.findItem(R.id.nav_my_status))
        Host.waitFor("the dialog") { activity.supportFragmentManager.fragments.any { it is StatusDialogFragment } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<StatusDialogFragment>().last().dialog as AlertDialog
        Host.waitFor("the statuses") { dialog.findViewById<RecyclerView>(R.id.recyclerView)!!.childCount == 9 }
        return dialog
    }

    private fun AlertDialog.lockedGroups(): Int {
        val list = findViewById<RecyclerView>(R.id.recyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
            .count { it.findViewById<TextView>(R.id.txtTitle)?.compoundDrawables?.get(2) != null }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun AlertDialog.cell(text: String): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")

    @Test fun groupsOfEmojiAreShownAndOneIsChosenThenRemoved() {
        val (activity, dialog) = openStatus()
        assertTrue(texts(dialog.findViewById<RecyclerView>(R.id.recyclerView)!!).containsAll(listOf("Moods", "Hearts")))
        dialog.cell("\uD83D\uDE22").performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the status set") { !dialog.isShowing }
        assertEquals(activity.getString(R.string.status_changed_success), ShadowToast.getTextOfLatestToast())
        assertEquals("\uD83D\uDE22", prefs.get<String>("user_status"))

        val again = show(activity)
        again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        Host.waitFor("the status removed") { !again.isShowing }
        assertEquals("", prefs.get<String>("user_status"))
    }

    @Test fun okWithNothingChosenWarns() {
        val (activity, dialog) = openStatus()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning !== dialog)
        assertTrue(texts(warning.window!!.decorView).contains(activity.getString(R.string.error_select_status)))
        assertTrue(dialog.isShowing)
    }

    @Test fun aPremiumStatusGoesToThePurchaseAndIsRefetchedAfterOne() {
        val (activity, dialog) = openStatus()
        dialog.cell("\u2764\uFE0F").performClick()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(offer.window!!.decorView).contains(activity.getString(R.string.status_premium_message, "Hearts")))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The billing stand-in answers unpaid: the server still refuses the status.
        assertTrue(runCatching { Host.provided<UserAccountManager>("userRepositoryProvider")
            .updateStatus(app.model.Status(5, "Hearts", "\u2764\uFE0F", "emoji_hearts", true)).blockingAwait() }.isFailure)

        BillingClient.recordPurchaseForTest(
            """{"productId":"emoji_hearts","purchaseToken":"emoji_hearts:${System.nanoTime()}","purchaseState":0}""", "sig")
        assertEquals(1, dialog.lockedGroups())
        Host.waitFor("the refetched statuses") {
            dialog.findViewById<RecyclerView>(R.id.recyclerView)!!.childCount == 9 && dialog.lockedGroups() == 0
        }
        dialog.cell("\u2764\uFE0F").performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the premium status set") { !dialog.isShowing }
        assertEquals("\u2764\uFE0F", prefs.get<String>("user_status"))
    }
}
