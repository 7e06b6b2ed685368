/*
 * Robolectric tests for PremiumActivity's plan screen, using a BillingClient into which purchases
 * are injected with recordPurchaseForTest. Premium status is read from the server through
 * UserAccountManager.fetchPremium. Each test starts a process and signs up, except one that clears
 * the local user. It then opens the screen with createIntent and waits until layoutMonthly is
 * visible before acting. Each purchase token that record builds is kept in tokens, so that stop
 * can consume it before the process ends.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.repository.UserAccountManager
import com.android.billingclient.api.BillingClient
import com.landatro.ombroamigo.feature.premium.PremiumActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Shared across tests so that sign-up names stay distinct.
         */
        private var count = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Filled by record, one entry per recorded purchase, and read in stop.
     */
    private val tokens = mutableListOf<String>()

    @After fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        // Recorded purchases stay in the store stand-in until consumed: consumed here, for the next tests.
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.build().apply {
            startConnection(object : com.android.billingclient.api.BillingClientStateListener {
                override fun onBillingSetupFinished(responseCode: Int) {}
                override fun onBillingServiceDisconnected() {}
            })
            tokens.forEach { consumeAsync(it) { _, _ -> } }
        }
        Host.endProcess()
    }

    private fun signUp() = Host.signUp("prem${System.nanoTime() % 100000}${count++}")

    /**
     * Blocking server read; it is true only once the server has verified a purchase for the
     * signed-in user.
     */
    private fun premium() = Host.provided<UserAccountManager>("userRepositoryProvider").fetchPremium().blockingGet()

    private fun open(): PremiumActivity {
        val intent = PremiumActivity.createIntent(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(PremiumActivity::class.java, intent).setup()
        screens += screen
        return screen.get()
    }

    private fun PremiumActivity.view(id: Int) = findViewById<View>(id)

    /**
     * layoutMonthly becoming visible is the sign that the plans have loaded, and every test waits
     * for it.
     */
    private fun PremiumActivity.plansShown() = view(R.id.layoutMonthly).visibility == View.VISIBLE

    /**
     * nanoTime is read once and used both in the JSON token and in the entry added to tokens, so
     * the two always match; state defaults to 0, and one test passes 1.
     */
    private fun record(sku: String, state: Int = 0) = BillingClient.recordPurchaseForTest(
        """{"productId":"$sku","purchaseToken":"tok${System.nanoTime().also { tokens += "tok$it" }}","purchaseState":$state,"autoRenewing":true}""", "sig")

    @Test fun showsBothPlansWithBuyButtons() {
        Host.startProcess()
        signUp()
        val screen = open()
        Host.waitFor("plans") { screen.plansShown() }
        // The text starts with the yearly total: 12 × 1.99 = 23.88, while the note shows the 1.99
        // monthly price.
        assertTrue((screen.view(R.id.txtMonthlyPrice) as TextView).text.startsWith("$23.88")) // a year of it
        assertTrue((screen.view(R.id.txtMonthlyNote) as TextView).text.contains("$1.99"))
        assertTrue((screen.view(R.id.txtYearlyPrice) as TextView).text.startsWith("$14.99"))
        // A user who has not paid sees the purchase buttons and not the subscriber layout.
        assertEquals(View.VISIBLE, screen.view(R.id.layoutPurchases).visibility)
        assertEquals(View.GONE, screen.view(R.id.layoutIsSubscriber).visibility)
    }

    @Test fun buyingThroughTheStoreStandInLeavesTheUserUnpaid() {
        Host.startProcess()
        signUp()
        val screen = open()
        Host.waitFor("plans") { screen.plansShown() }
        // The plan button opens a confirmation dialog, and its positive button starts the purchase
        // flow.
        screen.view(R.id.btnYearly).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("store answer") { !dialog.isShowing }
        // The sleep and the main looper idle let any posted purchase callback run before the test
        // checks that the screen stayed open and no premium was granted.
        Thread.sleep(300)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertFalse(screen.isFinishing)
        assertFalse(premium())
    }

    @Test fun recordedPurchaseVerifiedByTheServerMakesASubscriberWithoutBuyButtons() {
        Host.startProcess()
        signUp()
        val screen = open()
        Host.waitFor("plans") { screen.plansShown() }
        // Recorded while the screen is open; the screen must verify the purchase with the server
        // and then finish.
        record("premium_monthly")
        Host.waitFor("screen closed after verification") { screen.isFinishing }
        assertTrue(premium())
        // A second screen opened after verification shows the subscriber layout and hides the
        // purchase buttons.
        val again = open()
        Host.waitFor("plans") { again.plansShown() }
        assertEquals(View.VISIBLE, again.view(R.id.layoutIsSubscriber).visibility)
        assertEquals(View.GONE, again.view(R.id.layoutPurchases).visibility)
    }

    @Test fun purchaseTheServerRejectsOrThatIsNoPlanGrantsNothing() {
        Host.startProcess()
        signUp()
        val screen = open()
        Host.waitFor("plans") { screen.plansShown() }
        // One purchase with purchaseState 1 and one with a sku that is not a plan.
        record("premium_yearly", state = 1)
        record("avatar_dog")
        // Gives the screen time to react to the records, because layoutVerifyPurchase is also GONE
        // before any verification begins.
        Thread.sleep(500)
        Host.waitFor("verification over") { screen.view(R.id.layoutVerifyPurchase).visibility == View.GONE }
        assertFalse(screen.isFinishing)
        assertFalse(premium())
    }

    @Test fun withoutAUserNoPurchaseDialogOpens() {
        Host.startProcess()
        // Leaves no signed-in user, so the plan button must not open the purchase dialog.
        Host.provided<UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()
        val screen = open()
        Host.waitFor("plans") { screen.plansShown() }
        screen.view(R.id.btnMonthly).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
