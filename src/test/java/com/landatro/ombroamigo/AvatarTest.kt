/*
 * Robolectric tests for the avatar picker screen, run against a local server started once per
 * class. Each test starts a process, signs up a user under a unique name, and opens AvatarActivity
 * through its companion's createIntent. The test then taps grid cells and checks the resulting
 * avatar code, which is read reflectively from the screen's private lazy presenter. Paid cells are
 * checked for the premium-required dialog, the buy dialog or the premium screen, depending on
 * whether the user holds a subscription. Every controller opened is kept so that the @After method
 * can tear it down before the process ends.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarPresenter
import app.repository.UserAccountManager
import com.android.billingclient.api.BillingClient
import com.google.android.material.tabs.TabLayout
import com.landatro.ombroamigo.feature.avatar.generator.ui.AvatarActivity
import com.landatro.ombroamigo.feature.premium.PremiumActivity
import localserver.LocalServer
import model.AvatarImage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AvatarTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Appended to each user name, so two sign-ups within the same nanoTime window of one run
         * still get different names.
         */
        private var count = 0
    }

    /**
     * Controllers opened during the current test; stop() walks this list, so any screen not added
     * here would outlive the test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Screens are paused, stopped and destroyed before Host.endProcess, so no screen is still
     * alive when the process ends.
     */
    @After fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    private fun accounts() = Host.provided<UserAccountManager>("userRepositoryProvider")

    /**
     * The name is built as prefix, nanoTime modulo 100000, then count, for example "avat" + 4217 +
     * 3 gives "avat42173".
     */
    private fun signUp() = Host.signUp("avat${System.nanoTime() % 100000}${count++}")

    /**
     * Records a purchase with a fresh token; autoRenewing is true only for SKUs starting with
     * "premium", so "premium_monthly" gives true and "avatar_face3" gives false.
     */
    private fun buy(sku: String) = BillingClient.recordPurchaseForTest(
        """{"productId":"$sku","purchaseToken":"tok${System.nanoTime()}","autoRenewing":${sku.startsWith("premium")}}""", "sig")

    /**
     * The companion object is fetched through its static Companion field, and setup() drives the
     * activity to resumed; the call only returns once the grid adapter reports at least one item.
     */
    private fun open(code: String? = "face1-E53935"): AvatarActivity {
        val companion = AvatarActivity::class.java.getField("Companion").get(null) as AvatarActivity.Companion
        val intent = companion.createIntent(RuntimeEnvironment.getApplication(), code)
        val screen = Robolectric.buildActivity(AvatarActivity::class.java, intent).setup()
        screens += screen
        Host.waitFor("avatars") { grid(screen.get()).adapter!!.itemCount > 0 }
        return screen.get()
    }

    /**
     * A measure and a layout into a 1000x4000 box make the RecyclerView create its view holders;
     * without them findViewHolderForAdapterPosition returns null.
     */
    private fun grid(screen: AvatarActivity) = screen.findViewById<RecyclerView>(R.id.recycler).also {
        it.measure(0, 0); it.layout(0, 0, 1000, 4000)
    }

    /**
     * Throws a NullPointerException if the position has no laid-out holder inside the 1000x4000
     * area.
     */
    private fun tap(screen: AvatarActivity, position: Int) {
        grid(screen).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun code(screen: AvatarActivity) = screen.presenterCode()

    /**
     * The private presenter field holds a Lazy, and reading value creates the presenter if nothing
     * has touched it yet.
     */
    private fun AvatarActivity.presenterCode(): String {
        val field = AvatarActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }
        return ((field.get(this) as Lazy<*>).value as AvatarPresenter).avatarCode.toString()
    }

    /**
     * Fails with a ClassCastException if the most recent dialog is not an androidx AlertDialog.
     */
    private fun lastMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * On the first tab, cell 1 changes only the colour, from E53935 to 1E88E5. On the second tab,
     * cell 4 changes the image to "cat" and keeps that colour. Done returns the code in the
     * "avatar" extra.
     */
    @Test fun avatarsByTabAndColourAreReturnedWithDone() {
        Host.startProcess()
        signUp()
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        tap(screen, 1)
        assertEquals("face1-1E88E5", code(screen))
        tabs.getTabAt(1)!!.select()
        assertEquals(3 + 1 + 2, grid(screen).adapter!!.itemCount)
        tap(screen, 4)
        assertEquals("cat-1E88E5", code(screen))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_done))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("cat-1E88E5", shadowOf(screen).resultIntent.getStringExtra("avatar"))
    }

    /**
     * A fresh user has no subscription, so the paid cell 7 shows only the premium-required message
     * and leaves the code unchanged.
     */
    @Test fun paidImagesNeedPremium() {
        Host.startProcess()
        signUp()
        val screen = open()
        tap(screen, 7)
        assertEquals(screen.getString(R.string.dialog_message_premium_required_avatar), lastMessage())
        assertEquals("face1-E53935", code(screen))
    }

    /**
     * The subscription is validated before the screen opens, so the screen already treats the user
     * as premium. Cell 7 then offers a purchase, while cell 8 sends the user to PremiumActivity.
     * Neither cell changes the code.
     */
    @Test fun forAPremiumUserOneOffProductsOpenTheBuyDialogAndSubscriptionsThePremiumScreen() {
        Host.startProcess()
        signUp()
        buy("premium_monthly").let { accounts().validatePurchase(it.originalJson, it.signature).blockingAwait() }
        val screen = open()
        tap(screen, 7)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.dialog_message_buy_avatar), lastMessage())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("store answer") { !dialog.isShowing }
        assertTrue((grid(screen).adapter as RecyclerView.Adapter<*>).itemCount > 0)
        tap(screen, 8)
        assertEquals(PremiumActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("face1-E53935", code(screen))
    }

    /**
     * The purchase is recorded only after the screen is open, so the test waits until the screen's
     * private tabItems list shows item 7 without a product. Opening with a null code still gives
     * the E53935 colour.
     */
    @Test fun aRecordedPurchaseTheServerAcceptsFreesTheImage() {
        Host.startProcess()
        signUp()
        buy("premium_monthly").let { accounts().validatePurchase(it.originalJson, it.signature).blockingAwait() }
        val screen = open(null)
        val purchase = buy("avatar_face3")
        Host.waitFor("face3 freed") {
            val field = AvatarActivity::class.java.getDeclaredField("tabItems").apply { isAccessible = true }
            ((field.get(screen) as List<*>)[7] as AvatarImage).product == null
        }
        tap(screen, 7)
        assertEquals("face3-E53935", code(screen))
        // A one-off purchase stays in the store stand-in until consumed: consumed here, for the next tests.
        org.koin.core.context.GlobalContext.get().get<app.billing.BillingManager>().consume(purchase.purchaseToken)
        // Runs the main-looper work posted by consume before teardown starts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    /**
     * With local user data cleared and an unparseable code, the preview falls back to
     * face1-E53935. A paid cell then only shows the premium-required dialog and does not close the
     * screen.
     */
    @Test fun withoutAUserNothingIsPremiumAndThePreviewKeepsItsCode() {
        Host.startProcess()
        accounts().clearLocalUserData().blockingAwait()
        val screen = open("not a code")
        assertEquals("face1-E53935", code(screen))
        tap(screen, 8)
        assertEquals(screen.getString(R.string.dialog_message_premium_required_avatar), lastMessage())
        assertFalse(screen.isFinishing)
    }
}
