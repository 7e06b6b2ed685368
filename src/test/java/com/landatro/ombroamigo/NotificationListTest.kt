/*
 * Robolectric tests drive NotificationActivity against a local server that is started once for the
 * class. Each test first signs up the user whose list is shown and keeps that session in me. Other
 * users then create notifications for it, through repositories or raw HTTP, and use(me) switches
 * back before the screen opens. The tests read the adapter's items and poll with Host.waitFor
 * until the expected rows appear. Activity controllers are collected in screens so that end can
 * tear them down before the process ends.
 */
package com.landatro.ombroamigo

import com.landatro.ombroamigo.Host.session
import com.landatro.ombroamigo.Host.use
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.advice.ServerRepository
import app.repository.AdviceRepository
import app.repository.ChatRepository
import com.landatro.ombroamigo.feature.advice.detail.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsActivity
import com.landatro.ombroamigo.feature.notification.NotificationActivity
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import localserver.LocalServer
import model.NotificationType
import model.NotificationUiModel
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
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
import ui.NotificationAdapter

/** Issue 10, job 4: the newer notification list. */
@RunWith(RobolectricTestRunner::class)
class NotificationListTest {

    companion object {
        /**
         * Runs once before any test of the class, ahead of every startProcess.
         */
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Shared by all tests and appended to names, so two names made in the same nanoTime window
         * still differ.
         */
        private var counter = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each use asks Host for the provider afresh instead of holding one from an
     * earlier process.
     */
    private val server get() = Host.provided<ServerRepository>("serverRepositoryProvider")
    /**
     * Set in start from session() right after the first signUp; helpers return to this user with
     * use(me).
     */
    private lateinit var me: Pair<String, String>

    @Before fun start() {
        Host.startProcess()
        Host.signUp(name("notme"))
        me = session()
    }

    @After fun end() {
        // Controllers are destroyed newest first, and only then does the process end.
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /**
     * For example, prefix "notme", nanoTime ending in 1234567 and counter 0 give 1234567 % 100000
     * = 34567, so the name is "notme345670".
     */
    private fun name(prefix: String) = "$prefix${System.nanoTime() % 100000}${counter++}"

    /** A new user asks count times to write a testimony on the app's user's profile. */
    private fun testimonies(count: Int) {
        // Signing up switches the session, so the requests below are sent as this new user.
        Host.signUp(name("notwit"))
        // The client is built with the interceptor the app provides, so the hand-built requests
        // pass through the same interceptor as the app's own calls.
        val client = OkHttpClient.Builder().addInterceptor(Host.provided<Interceptor>("interceptorProvider")).build()
        repeat(count) {
            // Field u carries me.first and m carries a text that differs on each pass (t0, t1,
            // ...).
            val body = RequestBody.create(MediaType.parse("application/json"), """{"u":"${me.first}","m":"t$it"}""")
            // Every request must get 204; use closes each response.
            client.newCall(Request.Builder().url(LocalServer.getBaseUrl() + "v1/en/testimonies").post(body).build())
                .execute().use { r -> assertEquals(204, r.code()) }
        }
        use(me)
    }

    private fun open(): Pair<NotificationActivity, RecyclerView> {
        val c = Robolectric.buildActivity(NotificationActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NotificationActivity::class.java))
        screens += c
        val screen = c.setup().get()
        // The list is looked up once, so callers reuse the same RecyclerView across waits.
        return screen to screen.findViewById(R.id.recyclerView)
    }

    /**
     * Reads every adapter position through item, so it includes rows that are not laid out, unlike
     * childCount.
     */
    private fun RecyclerView.items() = (adapter as NotificationAdapter).let { a -> (0 until a.itemCount).map(a::item) }

    @Test fun pagesLoadAsTheListEndsAndPullingRefreshes() {
        // 17 is one more than the 16 rows the first wait accepts, so the last row can only come
        // from a second page load.
        testimonies(17)
        val (screen, list) = open()
        Host.waitFor("the first page") { list.items().size >= 16 }
        // Position 16 is the 17th row, so the list reaches its end and asks for the next page.
        list.scrollToPosition(16)
        // Every item must be a NotificationUiModel, so any entry of another type the adapter adds
        // while paging has to be gone.
        Host.waitFor("the second page") { list.items().size == 17 && list.items().all { it is NotificationUiModel } }
        testimonies(1)
        // actionId of the first notification on server page 1, after the new testimony was added.
        val newest = server.findNotificationPage("en", 1).blockingGet()[0].actionId
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // which has the same effect as a pull gesture without any touch events.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The first row's id changes to newest only if the refresh reloaded page one.
        Host.waitFor("the refreshed first page") { (list.items()[0] as NotificationUiModel).id == newest }
    }

    @Test fun deleteAllAsksThenEmptiesTheList() {
        testimonies(2)
        val (screen, list) = open()
        Host.waitFor("two rows") { list.items().size == 2 }
        // Picks the menu item directly; the confirmation dialog it opens is accepted on the next
        // line.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_delete_all))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the empty list") { list.items().isEmpty() }
        // The empty layout must be shown once no rows remain.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutEmpty).visibility)
        // Page 1 on the server is empty as well, so the deletion reached the server and not only
        // the adapter.
        assertTrue(server.findNotificationPage("en", 1).blockingGet().isEmpty())
    }

    @Test fun openingANotificationMarksItReadAndOpensItsScreen() {
        testimonies(1)
        // This user fetches a chat token with me and sends a message; the test expects this to
        // yield the CHAT_REQUEST and CHAT rows.
        Host.signUp(name("notask"))
        val chats = Host.provided<ChatRepository>("chatRepositoryProvider")
        chats.sendMessage(chats.fetchToken(me.first).blockingGet(), "hi").blockingAwait()
        // The asker is made an admin before sending the user message that becomes the WARNING row.
        LocalServer.setAdmin(session().first, true)
        server.sendUserMessage("en", me.first, "be kind").blockingAwait()
        use(me)
        // Back as me, an advice is created; another user's comment on it gives the ADVICE row.
        val advice = Host.provided<AdviceRepository>("adviceRepositoryProvider").createAdvice(1, "an advice for the notification list").blockingGet()
        Host.signUp(name("notcom"))
        Host.provided<AdviceRepository>("adviceRepositoryProvider").createComment(advice.id, "a comment").blockingGet()
        use(me)
        val (screen, list) = open()
        // Five rows: testimony, chat request, chat, warning and advice.
        Host.waitFor("five rows") { list.items().size == 5 }
        val expected = mapOf(
            NotificationType.TESTIMONY to TestimonyRequestsActivity::class.java,
            NotificationType.CHAT_REQUEST to ChatRequestsActivity::class.java,
            NotificationType.CHAT to ChatDetailActivity::class.java,
            NotificationType.WARNING to WarningActivity::class.java,
            NotificationType.ADVICE to AdviceDetailActivity::class.java)
        for ((type, target) in expected) {
            val at = list.items().indexOfFirst { (it as NotificationUiModel).type == type }
            list.scrollToPosition(at)
            // Scrolling alone does not bind the row, so the test waits until a view holder exists
            // at that position.
            Host.waitFor("row $at") { list.findViewHolderForAdapterPosition(at) != null }
            list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the screen
            // its own click started.
            assertEquals(target.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
        // Opening a row marks it read; all five rows must reach read == 1 on the server.
        Host.waitFor("all read on the server") {
            server.findNotificationPage("en", 1).blockingGet().count { it.read == 1 } == 5
        }
    }
}
