/*
 * Drives the chat-request and testimony-request screens under Robolectric against a local server
 * that is started once for the class. Each test signs up a fresh user and keeps it in me. It
 * creates requests by signing up other users who message that user or post a testimony for them,
 * then switches the session back with use(me). It then launches a screen and steps through its
 * rows, dialogs and toasts, checking row counts and view visibility on screen and, through
 * ServerRepository calls such as blocked(), the server's state. Every launched controller is kept
 * in screens so end() can tear it down before the process ends.
 */
package com.landatro.ombroamigo

import com.landatro.ombroamigo.Host.session
import com.landatro.ombroamigo.Host.use
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.advice.ServerRepository
import app.prefs.PaperPreferences
import app.repository.ChatRepository
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsActivity
import localserver.LocalServer
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.landatro.ombroamigo.feature.chat.requests.ui.ChatRequestsActivity as OlderChatRequestsActivity

/** Issue 10, jobs 2 and 3: the chat requests screens and the testimony requests screen. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {

    /**
     * Shared by all tests of the class: the server starts once before any test, and counter keeps
     * rising across tests so generated names stay distinct.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var counter = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * These are getters, so each use asks Host for the provider's instance at that moment rather
     * than one captured when the test object was built.
     */
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")
    private val server get() = Host.provided<ServerRepository>("serverRepositoryProvider")
    /**
     * The app's user, set in start(); first is passed as that user's id in the server calls below.
     */
    private lateinit var me: Pair<String, String>

    /**
     * Runs before each test, so every test begins in a new process signed in as a user that no
     * other test has touched.
     */
    @Before fun start() {
        Host.startProcess()
        Host.signUp(name("reqme"))
        me = session()
    }

    @After fun end() {
        // Reversed so the most recently launched screen is torn down first; each one goes through
        // pause, stop and destroy before the process is ended.
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * Example: prefix reqme, nanoTime ending in 04271 and counter 3 give reqme42713; the counter
     * keeps two names apart even when the time digits repeat.
     */
    private fun name(prefix: String) = "$prefix${System.nanoTime() % 100000}${counter++}"

    /** A new user who asks the app's user to chat (by a first message); its id. */
    private fun asker(): String {
        val id = Host.signUp(name("reqask"))
        val chats = Host.provided<ChatRepository>("chatRepositoryProvider")
        // Sent while the new user is signed in, to the token fetched for me.first.
        chats.sendMessage(chats.fetchToken(me.first).blockingGet(), "hi from $id").blockingAwait()
        // Switches the session back, so the caller continues as the app's user.
        use(me)
        return id
    }

    /** A new user who asks to write a testimony on the app's user's profile; its id. */
    private fun witness(text: String): String {
        val id = Host.signUp(name("reqwit"))
        val body = RequestBody.create(MediaType.parse("application/json"), """{"u":"${me.first}","m":"$text"}""")
        // A plain client that carries the app's own interceptor, so the post goes through the same
        // interceptor the app uses.
        val call = OkHttpClient.Builder().addInterceptor(Host.provided<Interceptor>("interceptorProvider")).build()
            .newCall(Request.Builder().url(LocalServer.getBaseUrl() + "v1/en/testimonies").post(body).build())
        // use closes the response; any status other than 204 fails the test before the session is
        // switched back.
        call.execute().use { assertEquals(204, it.code()) }
        use(me)
        return id
    }

    /**
     * The controller is added to screens before setup, so end() still tears it down if setup
     * throws.
     */
    private fun <T : Activity> launch(type: Class<T>): T =
        Robolectric.buildActivity(type, android.content.Intent(RuntimeEnvironment.getApplication(), type))
            .also { screens += it }.setup().get()

    /**
     * Waits on childCount, the number of attached row views, not the adapter's item count.
     */
    private fun rows(a: Activity, list: Int, count: Int): RecyclerView {
        val rv = a.findViewById<RecyclerView>(list)
        Host.waitFor("$count rows") { rv.childCount == count }
        return rv
    }

    /**
     * row indexes the RecyclerView's attached children, not adapter positions.
     */
    private fun RecyclerView.click(row: Int, view: Int) = getChildAt(row).findViewById<View>(view).performClick()

    /**
     * Acts on the most recent dialog; in these tests the positive button accepts or plainly
     * denies, and the negative one denies with a block.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /**
     * Matches only the text of the latest toast against the resource string.
     */
    private fun toast(id: Int) = Host.waitFor("toast ${string(id)}") { ShadowToast.getTextOfLatestToast() == string(id) }
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * Ids of the users the server reports as blocked for the current session.
     */
    private fun blocked() = server.findBlockedUsers("en").blockingGet().map { it.user.id }

    @Test fun aChatRequestIsAcceptedAndLeavesTheList() {
        asker()
        val screen = launch(ChatRequestsActivity::class.java)
        // One asker yields two rows on this screen and the request sits at row 1, so the row count
        // here is one above the number of requests.
        rows(screen, R.id.recyclerView, 2).click(1, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.chatRequestSuccess)
        // Zero rows, not one, once the last request is gone, and the empty layout is shown.
        rows(screen, R.id.recyclerView, 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutEmptyChat).visibility)
    }

    @Test fun chatRequestsAreDeniedOrDeniedWithABlock() {
        asker()
        val second = asker()
        val screen = launch(ChatRequestsActivity::class.java)
        // With two askers, row 1 holds the second and newest one, as the block assertion below
        // shows.
        rows(screen, R.id.recyclerView, 3).click(1, R.id.btnDeny)
        // The negative button denies and blocks; the positive one used below only denies, so the
        // blocked list stays the same.
        answer(DialogInterface.BUTTON_NEGATIVE)
        toast(R.string.chatRequestBlocked)
        assertEquals(listOf(second), blocked())
        rows(screen, R.id.recyclerView, 2).click(1, R.id.btnDeny)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.chatRequestSuccess)
        rows(screen, R.id.recyclerView, 0)
        assertEquals(listOf(second), blocked())
    }

    @Test fun denyAllAsksFirstAndOnlyWhenThereAreRequests() {
        val screen = launch(ChatRequestsActivity::class.java)
        rows(screen, R.id.recyclerView, 0)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.actionDenyAll))
        // With nothing listed, choosing deny all opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
        asker(); asker()
        // A fresh screen is launched so that it loads the two new requests.
        val again = launch(ChatRequestsActivity::class.java)
        rows(again, R.id.recyclerView, 3)
        again.onOptionsItemSelected(RoboMenuItem(R.id.actionDenyAll))
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.chatRequestSuccess)
        rows(screen, R.id.recyclerView, 0)
        // Confirms that the denial reached the server, not only the list.
        assertTrue(server.findChatRequests("en").blockingGet().isEmpty())
    }

    @Test fun aRequestersNameOpensTheProfile() {
        val id = asker()
        val screen = launch(ChatRequestsActivity::class.java)
        rows(screen, R.id.recyclerView, 2).click(1, R.id.txtName)
        // The profile screen must receive the requester's id as the id extra.
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ProfileDetailActivity::class.java.name, started.component!!.className)
        assertEquals(id, started.getStringExtra("id"))
    }

    @Test fun aFailedLoadShowsTheErrorAndATapRetries() {
        asker()
        // The stored token is replaced, so the screen's first load fails and shows the error view.
        prefs.put("user_token", "expired")
        val screen = launch(ChatRequestsActivity::class.java)
        val error = screen.findViewById<View>(R.id.viewError)
        Host.waitFor("the error view") { error.visibility == View.VISIBLE }
        // Restores the real session before the tap, so the retry can load the list.
        use(me)
        error.performClick()
        rows(screen, R.id.recyclerView, 2)
        assertEquals(View.GONE, error.visibility)
    }

    @Test fun aGoneRequestFailsAndABlockedAccountIsPunished() {
        asker()
        val gone = asker()
        val screen = launch(ChatRequestsActivity::class.java)
        val list = rows(screen, R.id.recyclerView, 3)
        // Denied on the server behind the screen, so the list still shows this request at row 1
        // and accepting it must fail.
        server.denyChatRequest("en", gone, false).blockingAwait()
        list.click(1, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.chatRequestFailure)
        // After the failure the removed request's row is gone, leaving one request.
        rows(screen, R.id.recyclerView, 2)
        // A new user is made admin and, in that session, calls setUserBlocked on the app's user;
        // use(me) then returns to the app's user.
        Host.signUp(name("reqmod"))
        LocalServer.setAdmin(session().first, true)
        server.setUserBlocked("en", me.first, false).blockingAwait()
        use(me)
        list.click(1, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Passes once the latest dialog's message equals the punishment text.
        Host.waitFor("the punish dialog") {
            ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)
                ?.text?.toString() == string(R.string.punishedMessage)
        }
    }

    @Test fun theOlderScreenAcceptsDeniesAndBlocks() {
        val first = asker()
        asker(); asker()
        val screen = launch(OlderChatRequestsActivity::class.java)
        // This older screen has no extra row: three askers give three rows, and the top request is
        // at index 0.
        rows(screen, R.id.recycler, 3).click(0, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.request_accepted)
        rows(screen, R.id.recycler, 2).click(0, R.id.btnDeny)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.request_denied)
        rows(screen, R.id.recycler, 1).click(0, R.id.btnDeny)
        answer(DialogInterface.BUTTON_NEGATIVE)
        toast(R.string.user_blocked_success)
        rows(screen, R.id.recycler, 0)
        // The last row left, the one blocked, is the first asker, so this list puts the newest
        // request first.
        assertEquals(listOf(first), blocked())
    }

    @Test fun testimoniesAreAcceptedDeniedAndBlocked() {
        witness("kind"); witness("fair")
        val last = witness("rude")
        val screen = launch(TestimonyRequestsActivity::class.java)
        // Row 0 is the newest witness, as the block assertion shows; the negative button denies
        // and blocks.
        rows(screen, R.id.recyclerView, 3).click(0, R.id.btnDeny)
        answer(DialogInterface.BUTTON_NEGATIVE)
        toast(R.string.requestDenied)
        assertEquals(listOf(last), blocked())
        rows(screen, R.id.recyclerView, 2).click(0, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.requestAccepted)
        rows(screen, R.id.recyclerView, 1).click(0, R.id.btnDeny)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.requestDenied)
        rows(screen, R.id.recyclerView, 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutEmptyChat).visibility)
        // Accepting and plain denial leave the blocked list as it was.
        assertEquals(listOf(last), blocked())
    }

    @Test fun testimoniesAreClearedOnlyWhenThereAreSome() {
        witness("one"); witness("two")
        val screen = launch(TestimonyRequestsActivity::class.java)
        rows(screen, R.id.recyclerView, 2)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.clearRequests))
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.requestsCleared)
        rows(screen, R.id.recyclerView, 0)
        // Clears the recorded dialogs, so the null check below sees only what the second clear
        // would open.
        ShadowDialog.reset()
        screen.onOptionsItemSelected(RoboMenuItem(R.id.clearRequests))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun testimonyStatesLoadingErrorAndAFailedAnswer() {
        witness("soon")
        prefs.put("user_token", "expired")
        val screen = launch(TestimonyRequestsActivity::class.java)
        val error = screen.findViewById<View>(R.id.viewError)
        Host.waitFor("the error view") { error.visibility == View.VISIBLE }
        // The progress bar must be hidden once the error view shows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progressBar).visibility)
        use(me)
        // A second screen, opened with the real session, loads the single request.
        val list = rows(launch(TestimonyRequestsActivity::class.java), R.id.recyclerView, 1)
        // Testimonies are cleared on the server, so accepting the listed one must fail.
        server.clearTestimonies("en").blockingAwait()
        list.click(0, R.id.btnAccept)
        answer(DialogInterface.BUTTON_POSITIVE)
        toast(R.string.requestFailed)
    }
}
