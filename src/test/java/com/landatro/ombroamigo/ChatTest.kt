/*
 * Drives Home's chat tab and the chat detail screen under Robolectric against a local server, with
 * two users signed up per test so one can act as the other side of the chat. Each test calls
 * chatPair to get fresh users and a chat token, then launches screens through launch so that
 * stopProgram can tear them down. asOther switches the saved session for the length of a block and
 * switches it back afterwards. testClock and realtimeDown let a test control the app's timers and
 * cut the realtime connection.
 */
package com.landatro.ombroamigo

import com.landatro.ombroamigo.Host.session
import com.landatro.ombroamigo.Host.use
import android.content.DialogInterface
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.chatlist.view.ChatListFragment
import app.model.HistoricMessage
import app.model.LoaderItem
import app.model.MessageState
import app.model.NewMessage
import app.model.User
import app.prefs.PaperPreferences
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailSection
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.util.DateFormatter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Issue 7, jobs 1 and 2: Home's chat tab, and the chat screen started by its intent.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * The local server is started once for the whole class; counter makes sign-up names unique
     * within the run.
     */
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var counter = 0
    }

    /**
     * Every launched controller, in launch order, so stopProgram can close them and chatPair can
     * tell whether a process is already running.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")
    private val chats get() = Host.provided<ChatRepository>("chatRepositoryProvider")
    /**
     * The other user's saved session, as session() returned it right after signing that user up.
     */
    private lateinit var other: Pair<String, String>
    private lateinit var token: String
    private lateinit var otherId: String

    @After fun stopProgram() {
        // Closes the screens newest first, then ends the process and puts back the default
        // computation scheduler so a TestScheduler from testClock does not leak into the next
        // test.
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
        RxJavaPlugins.setComputationSchedulerHandler(null)
    }

    /** Timers, retries and debounces of the app (computation scheduler) then run only when the test moves this clock. */
    private fun testClock() = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    /**
     * Stops the server's realtime side for the block and restarts it in finally, so a failing
     * block does not leave it down for later tests.
     */
    private fun <T> realtimeDown(block: () -> T): T {
        LocalServer.stopRealtime()
        try { return block() } finally { LocalServer.startRealtime() }
    }

    /** Signs up the other side, then the app's user, who opens a chat with it and says hello. */
    private fun chatPair(hello: Boolean = true) {
        // A second call in the same test finds screens already open and reuses the running process
        // instead of starting another.
        if (screens.isEmpty()) Host.startProcess()
        // Time modulo 100000 plus the counter gives names that differ across tests and runs, e.g.
        // "123450" then "123451".
        val n = "${System.nanoTime() % 100000}${counter++}"
        otherId = Host.signUp("chatother$n", "woman")
        other = session()
        Host.signUp("chatme$n")
        // Runs as the second user, the last one signed up, so the token is that user's chat with
        // the other side.
        token = chats.fetchToken(otherId).blockingGet()
        if (hello) chats.sendMessage(token, "hello").blockingAwait()
    }

    /**
     * The session is put back in finally, so a failing block still leaves the app's user signed
     * in.
     */
    private fun <T> asOther(block: () -> T): T {
        val mine = session()
        use(other)
        try { return block() } finally { use(mine) }
    }

    /**
     * Registers the controller before setup so it is torn down even if setup throws.
     */
    private fun <T : android.app.Activity> launch(c: ActivityController<T>): T {
        screens += c
        return c.setup().get()
    }

    /**
     * Walks the view tree depth first; EditText and Button are TextViews too, so their text is
     * collected as well.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun string(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    @Test fun chatTabListsChatsAndARowOpensTheChat() {
        chatPair()
        val home = launch(Robolectric.buildActivity(HomeActivity::class.java))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_chat
        val list = { home.supportFragmentManager.fragments.filterIsInstance<ChatListFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // The row count is read again on each check because the fragment and its list appear only
        // after the tab is selected.
        Host.waitFor("the chat row") { list()?.childCount == 1 }
        assertTrue(texts(list()!!).contains("hello"))
        list()!!.getChildAt(0).performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(ChatDetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals(token, started.intent.getStringExtra("token"))
        // The support FragmentActivity keeps a fragment's index in the upper 16 bits of the
        // request code, so only the lower 16 bits hold the 123 the list asked for.
        assertEquals(123, started.requestCode and 0xffff)
    }

    @Test fun chatTabOfABlockedUserSaysSo() {
        chatPair()
        val me = session()
        // Signs up a third user and makes it an admin on the server, so the next call goes out
        // with admin rights.
        Host.signUp("chatmod${counter++}${System.nanoTime() % 100000}")
        LocalServer.setAdmin(session().first, true)
        // The call acts on me.first, the app user's id from the session saved before the admin
        // sign-up.
        Host.provided<app.advice.ServerRepository>("serverRepositoryProvider")
            .setUserBlocked("en", me.first, false).blockingAwait()
        // Switches back to the app user, who sees the toast on opening the chat tab.
        use(me)
        val home = launch(Robolectric.buildActivity(HomeActivity::class.java))
        home.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_chat
        Host.waitFor("the blocked toast") { ShadowToast.getTextOfLatestToast() == string(R.string.user_blocked) }
    }

    /** The chat screen as the chat list starts it, on the chat with the other side. */
    private fun openChat(): ChatDetailActivity {
        val chat = launchChat()
        // Joined means the loading layout is gone and at least one message is listed.
        Host.waitFor("the chat room joined") { chat.findViewById<View>(R.id.layoutLoad).visibility == View.GONE && messages(chat).isNotEmpty() }
        return chat
    }

    private fun launchChat() = launch(Robolectric.buildActivity(ChatDetailActivity::class.java,
        ChatDetailActivity.createIntent(RuntimeEnvironment.getApplication(), User(otherId, "other", "woman", 30, false), token)))

    /**
     * The adapter's items mix a LoaderItem, a NewMessage marker and HistoricMessage rows; messages
     * keeps only the last kind.
     */
    private fun items(chat: ChatDetailActivity) = (chat.findViewById<RecyclerView>(R.id.recyclerView).adapter as ChatDetailSection).items
    private fun messages(chat: ChatDetailActivity) = items(chat).filterIsInstance<HistoricMessage>()
    private fun shown(chat: ChatDetailActivity, text: String, state: MessageState) = messages(chat).any { it.message == text && it.type == state }

    private fun send(chat: ChatDetailActivity, text: String) {
        chat.findViewById<EditText>(R.id.edtText).setText(text)
        chat.findViewById<View>(R.id.btnSend).performClick()
    }

    /**
     * Opens the menu item's confirmation dialog, checks that its title names the other user, and
     * accepts it.
     */
    private fun confirm(chat: ChatDetailActivity, menuItem: Int) {
        shadowOf(chat).clickMenuItem(menuItem)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("other") }) // the title names the other user
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun chatScreenJoinsTheRoomPagesHistorySendsAndMarksReadOnLeaving() {
        chatPair(hello = false)
        // The sends are spaced a few milliseconds apart so each message gets its own creation time
        // and the time order is m1 to m18.
        asOther { (1..18).forEach { chats.sendMessage(token, "m$it").blockingAwait(); Thread.sleep(3) } }
        // The list comes back newest first, so index 2 is m16; the marker then sits between m16
        // and m17.
        chats.setLastRead(token, chats.loadMessagesSince(token, null).blockingGet()[2].created)
        val chat = openChat()
        val config = Host.provided<ConfigDataManager>("configDataManagerProvider")
        assertEquals(token, config.getCurrentChat())
        // The first page holds 16 of the 18 messages, m3 to m18, with a loader above them.
        Host.waitFor("the first history page") { messages(chat).size == 16 }
        assertTrue(items(chat).first() is LoaderItem)
        assertEquals((3..16).map { "m$it" } + "new" + listOf("m17", "m18"),
            items(chat).drop(1).map { if (it is NewMessage) "new" else (it as HistoricMessage).message })
        // Scrolling to the loader at the top loads the older page, adding m1 and m2 for 18 in all.
        chat.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        Host.waitFor("the older page") { messages(chat).size == 18 }
        assertEquals((1..18).map { "m$it" }, messages(chat).map { it.message })

        asOther { chats.sendMessage(token, "live").blockingAwait() }
        Host.waitFor("the realtime message") { shown(chat, "live", MessageState.COMPLETED) }
        send(chat, "answer")
        Host.waitFor("the message sent") { shown(chat, "answer", MessageState.COMPLETED) }
        // The other side's newest-first list must start with the answer, so the answer reached the
        // server.
        assertEquals("answer", asOther { chats.loadMessagesSince(token, null).blockingGet() }.first().message)

        // Leaving with the other side's message last marks the chat read; closing leaves the room.
        asOther { chats.sendMessage(token, "last").blockingAwait() }
        Host.waitFor("the last message") { shown(chat, "last", MessageState.COMPLETED) }
        chat.onBackPressed()
        val notifications = Host.provided<NotificationManager>("notificationRepositoryProvider")
        // The chat counts as read once the only notification has isRead set.
        Host.waitFor("the chat marked read") { notifications.fetchNotifications().blockingGet().single().isRead }
        // Removed from screens here so stopProgram does not destroy the same controller a second
        // time.
        screens.removeAt(0).pause().stop().destroy()
        assertNull(config.getCurrentChat())
    }

    @Test fun aFailedMessageIsRetriedByATap() {
        chatPair()
        val chat = openChat()
        val mine = session()
        // An invalid user token makes the next send fail, so the message is shown in the ERROR
        // state.
        prefs.put("user_token", "expired")
        send(chat, "again")
        Host.waitFor("the failed message") { shown(chat, "again", MessageState.ERROR) }
        // Puts the real session back so the retry can succeed.
        use(mine)
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // The last HistoricMessage row is the failed "again"; tapping it resends it.
        list.findViewHolderForAdapterPosition(items(chat).indexOfLast { it is HistoricMessage })!!.itemView.performClick()
        Host.waitFor("the message resent") { shown(chat, "again", MessageState.COMPLETED) }
        // Only "hello" and one "again" are on the server, oldest first once reversed, so the
        // failed attempt left nothing behind.
        assertEquals(listOf("hello", "again"), chats.loadMessagesSince(token, null).blockingGet().map { it.message }.reversed())
    }

    @Test fun aBlockedChatRefusesToSendAndCloses() {
        chatPair()
        // The other side blocks the chat before the app user opens it.
        asOther { Host.provided<BlockRepository>("blockRepositoryProvider").blockChat(token).blockingAwait() }
        val chat = openChat()
        send(chat, "still there?")
        Host.waitFor("the conflict") { chat.isFinishing }
        assertEquals(string(R.string.chat_blocked), ShadowToast.getTextOfLatestToast())
    }

    @Test fun deletingAndBlockingFromTheMenuCloseTheChat() {
        chatPair()
        val deleted = openChat()
        confirm(deleted, R.id.action_delete_conversation)
        Host.waitFor("the chat deleted") { deleted.isFinishing }
        assertEquals(string(R.string.conversation_deleted_success), ShadowToast.getTextOfLatestToast())
        assertTrue(chats.loadConversations().blockingGet().isEmpty())

        chatPair()
        val blocked = openChat()
        confirm(blocked, R.id.action_block_user)
        Host.waitFor("the chat blocked") { blocked.isFinishing }
        assertEquals(string(R.string.user_blocked_success), ShadowToast.getTextOfLatestToast())
        // After the block, a send from the other side is refused.
        assertFalse(runCatching { asOther { chats.sendMessage(token, "hi").blockingAwait() } }.isSuccess)
    }

    @Test fun withRealtimeDownTheChatFetchesNewMessagesOverRest() {
        chatPair()
        // Marks the single "hello" as read, so only the message sent next is newer than the last
        // read.
        chats.setLastRead(token, chats.loadMessagesSince(token, null).blockingGet().single().created)
        asOther { chats.sendMessage(token, "while down").blockingAwait() }
        // The clock is installed before launch so the screen's timers are created on it.
        val clock = testClock()
        realtimeDown {
            val chat = launchChat()
            // The catch-up over REST (messages after the last read, tagged COMPLETED) appends the newer one at the bottom.
            Host.waitFor("the fallback fetch") { clock.advanceTimeBy(1, TimeUnit.SECONDS); shown(chat, "while down", MessageState.COMPLETED) }
            assertEquals("while down", messages(chat).last().message)
            // The loading layout is gone even though no realtime room was joined.
            assertEquals(View.GONE, chat.findViewById<View>(R.id.layoutLoad).visibility)
        }
    }

    @Test fun anInvalidRealtimeSessionEndsTheChat() {
        chatPair()
        val clock = testClock()
        val chat = openChat()
        prefs.put("user_token", "expired")
        // Dropping and restoring realtime makes the app reconnect, now with the invalid token.
        realtimeDown { }
        Host.waitFor("the realtime 1007 close") { clock.advanceTimeBy(1, TimeUnit.SECONDS); chat.isFinishing }
        assertEquals(string(R.string.error), ShadowToast.getTextOfLatestToast())
    }

    @Test fun relativeDatesAreRefreshedEvery30Seconds() {
        chatPair(hello = false)
        asOther { chats.sendMessage(token, "hi").blockingAwait() }
        val clock = testClock()
        val chat = openChat()
        val row = items(chat).indexOfFirst { it is HistoricMessage }
        val date = { chat.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.txtDate) }
        Host.waitFor("the row") { chat.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(row) != null }
        date().text = "stale"
        // At 29 seconds no refresh is due yet, and idling the main looper runs any posted UI work
        // so a refresh would show.
        clock.advanceTimeBy(29, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("stale", date().text.toString())
        // The 30th second triggers the refresh, which rewrites the date with
        // DateFormatter.formatRelative of the message's creation time.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        Host.waitFor("the dates refreshed") { date().text.toString() != "stale" }
        assertEquals(DateFormatter.formatRelative((items(chat)[row] as HistoricMessage).created), date().text.toString())
    }
}
