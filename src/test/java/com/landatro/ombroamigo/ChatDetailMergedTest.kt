/*
 * Robolectric tests for ChatDetailActivity opened through its intents, with both sides of a chat
 * signed up on a local server started once per class. chatPair creates the other user and then the
 * app's user, and fetches the chat token. otherSays sends messages as the other user by swapping
 * the stored id and token and restoring them afterwards. The tests then check what the screen
 * shows: paging, sending, replies, the GIF and sticker panel, menu actions, invites, profile
 * links, the banner and push handling. Results are also confirmed through ChatRepository,
 * ServerRepository and the notification manager.
 */
package com.landatro.ombroamigo

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.advice.ServerRepository
import app.prefs.PaperPreferences
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.common.ErrorView
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import localserver.LocalServer
import model.GifData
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
import org.robolectric.shadows.ShadowToast
import ui.ChatItem
import ui.Invite
import ui.Message

/** Issue 10, part 1: the androidx chat screen (the merged ChatDetailActivity) started by its intents. */
@RunWith(RobolectricTestRunner::class)
class ChatDetailMergedTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var counter = 0
    }

    /**
     * These are getters, so each use asks Host again and picks up the instance of the process the
     * current test started.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<*>>()
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")
    private val chats get() = Host.provided<ChatRepository>("chatRepositoryProvider")
    private val server get() = Host.provided<ServerRepository>("serverRepositoryProvider")
    /**
     * The other user's id and session token, read from the preferences right after their sign-up.
     */
    private lateinit var other: Pair<String, String>
    private lateinit var otherId: String
    private lateinit var token: String

    @After fun stopProgram() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /** The other side, then the app's user, who opens a chat with it. */
    private fun chatPair() {
        Host.startProcess()
        // Suffix of nanoTime modulo 100000 plus a counter, shared by both names so the pair stays
        // unique.
        val n = "${System.nanoTime() % 100000}${counter++}"
        otherId = Host.signUp("gbother$n", "woman")
        // Captured before the second signUp, which replaces the stored id and token with the app
        // user's.
        other = prefs.get<String>("user_id")!! to prefs.get<String>("user_token")!!
        Host.signUp("gbme$n")
        // Fetched as the app's user, so this token belongs to the chat between the two.
        token = chats.fetchToken(otherId).blockingGet()
    }

    /**
     * The finally block restores the app user's credentials even if a send fails. The 2 ms sleep
     * keeps at least that gap between consecutive sends.
     */
    private fun otherSays(vararg texts: String) {
        val me = prefs.get<String>("user_id")!! to prefs.get<String>("user_token")!!
        prefs.put("user_id", other.first); prefs.put("user_token", other.second)
        try { texts.forEach { chats.sendMessage(token, it).blockingAwait(); Thread.sleep(2) } }
        finally { prefs.put("user_id", me.first); prefs.put("user_token", me.second) }
    }

    /**
     * The controller is added to screens before setup(), so teardown covers it even if setup
     * throws. The default intent names the other user "Ana Maria".
     */
    private fun open(intent: android.content.Intent = ChatDetailActivity.createIntent(app, account.User(otherId, "Ana Maria", null), token)) =
        Robolectric.buildActivity(ChatDetailActivity::class.java, intent).also { screens += it }.setup().get()

    private fun <T : View> ChatDetailActivity.view(id: Int) = findViewById<T>(id)
    @Suppress("UNCHECKED_CAST")
    private fun items(chat: ChatDetailActivity) = (chat.view<RecyclerView>(R.id.rvMessages).adapter as ListDelegationAdapter<List<ChatItem>>).items.orEmpty()
    private fun messages(chat: ChatDetailActivity) = items(chat).filterIsInstance<Message>()
    @Suppress("UNCHECKED_CAST")
    private fun gifs(chat: ChatDetailActivity) = (chat.view<RecyclerView>(R.id.recyclerViewGif).adapter as ListDelegationAdapter<List<GifData>>).items.orEmpty()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun string(id: Int) = app.getString(id)

    private fun send(chat: ChatDetailActivity, text: String) {
        chat.view<EditText>(R.id.edtText).setText(text)
        chat.view<View>(R.id.btnSend).performClick()
    }

    /**
     * Idles the main looper first, so a dialog posted by a click is shown before it is fetched.
     */
    private fun latestDialog(): AlertDialog {
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    /**
     * Asserts that the menu handled the item id, which fails if the item is missing.
     */
    private fun menu(chat: ChatDetailActivity, id: Int) =
        assertTrue(chat.view<android.support.v7.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0))

    /** The row view of the message with that text, laid out. */
    private fun row(chat: ChatDetailActivity, text: String): View {
        val rv = chat.view<RecyclerView>(R.id.rvMessages)
        // If no message has that text, indexOfFirst gives -1, and the wait below cannot succeed.
        rv.scrollToPosition(items(chat).indexOfFirst { it is Message && it.text == text })
        Host.waitFor("the row of $text") { rowOrNull(rv, text) != null }
        return rowOrNull(rv, text)!!
    }

    /**
     * Looks only at attached children, so a message scrolled out of view returns null.
     */
    private fun rowOrNull(rv: RecyclerView, text: String) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.txtMessage)?.text?.toString() == text }

    /**
     * Twenty messages m0 to m19 are sent. The first page holds the last 16 (m4 to m19), and
     * scrolling to the top loads the older four, giving all 20 in order. Scrolling back to the
     * bottom must mark every notification read.
     */
    @Test fun opensWithTheFirstPageLoadsOlderPagesAndMarksReadAtTheBottom() {
        chatPair()
        otherSays(*Array(20) { "m$it" })
        val chat = open()
        assertEquals("Ana Maria", chat.view<TextView>(R.id.tvName).text.toString())
        Host.waitFor("the first page") { messages(chat).size >= 16 }
        assertEquals((4..19).map { "m$it" }, messages(chat).takeLast(16).map { it.text })
        chat.view<RecyclerView>(R.id.rvMessages).scrollToPosition(0)
        Host.waitFor("the older page") { messages(chat).size == 20 }
        assertEquals((0..19).map { "m$it" }, messages(chat).map { it.text })
        chat.view<RecyclerView>(R.id.rvMessages).scrollToPosition(items(chat).lastIndex)
        val notifications = Host.provided<app.repository.NotificationManager>("notificationRepositoryProvider")
        Host.waitFor("the chat marked read") { notifications.fetchNotifications().blockingGet().all { it.isRead } }
    }

    /**
     * The send button starts disabled. "  hi there  " is stored as "hi there", and the test waits
     * until its id no longer starts with "pending". The field is cleared, and the other side's
     * reply appears without a reload.
     */
    @Test fun sendsATextReceivesTheAnswerAndABlankOneIsNotSent() {
        chatPair()
        val chat = open()
        assertFalse(chat.view<View>(R.id.btnSend).isEnabled)
        send(chat, "  hi there  ")
        Host.waitFor("the message stored") { messages(chat).any { it.text == "hi there" && !it.id.startsWith("pending") } }
        assertEquals("hi there", chats.loadMessagesSince(token, null).blockingGet().single().message)
        assertEquals("", chat.view<EditText>(R.id.edtText).text.toString())
        otherSays("got it")
        Host.waitFor("the answer over the realtime connection") { messages(chat).any { it.text == "got it" } }
    }

    /**
     * After the other user is blocked on the server, a send shows the blocked toast and leaves the
     * only message with a "pending:" id.
     */
    @Test fun aSendToABlockedChatSaysSoAndKeepsTheMessageToRetry() {
        chatPair()
        server.blockUser("en", otherId).blockingAwait()
        val chat = open()
        send(chat, "anyone?")
        Host.waitFor("the blocked toast") { toast() == string(R.string.chat_blocked) }
        assertTrue(messages(chat).single().id.startsWith("pending:"))
    }

    /**
     * ItemTouchHelper is found among the item decorations, and its private mCallback is read so
     * that a right swipe can be simulated. The reply is stored as "> how are you?\nfine", and its
     * row shows "Ana Maria: how are you?".
     */
    @Test fun swipingAMessageShowsTheReplyPreviewAndTheAnswerQuotesIt() {
        chatPair()
        otherSays("how are you?")
        val chat = open()
        Host.waitFor("the message") { messages(chat).isNotEmpty() }
        val rv = chat.view<RecyclerView>(R.id.rvMessages)
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(rv.getChildViewHolder(row(chat, "how are you?")), ItemTouchHelper.RIGHT)
        Host.waitFor("the reply preview") { chat.view<View>(R.id.replyContainer).visibility == View.VISIBLE }
        assertEquals("Ana Maria", chat.view<TextView>(R.id.replyText).text.toString())
        assertEquals("how are you?", chat.view<TextView>(R.id.replyPreview).text.toString())
        send(chat, "fine")
        Host.waitFor("the preview closed") { chat.view<View>(R.id.replyContainer).visibility == View.GONE }
        Host.waitFor("the answer") { messages(chat).any { it.text == "fine" && it.reply != null && !it.id.startsWith("pending") } }
        assertEquals("> how are you?\nfine", chats.loadMessagesSince(token, null).blockingGet().first().message)
        assertEquals("Ana Maria: how are you?", row(chat, "fine").findViewById<TextView>(R.id.txtReply).text.toString())
    }

    /**
     * The panel loads 8 GIFs. The search "happy" leaves g1 and g6, and clearing the search
     * restores all 8. The sticker tab shows s1 to s4. Picking s1 closes the panel and stores
     * "/media/sticker/s1.gif".
     */
    @Test fun theGifPanelSearchesClearsTogglesAndSendsAPick() {
        chatPair()
        val chat = open()
        chat.view<View>(R.id.btnAttach).performClick()
        assertEquals(View.VISIBLE, chat.view<View>(R.id.gifContainer).visibility)
        Host.waitFor("the GIFs") { gifs(chat).size == 8 && chat.view<View>(R.id.recyclerViewGif).visibility == View.VISIBLE }
        chat.view<EditText>(R.id.edtSearchGif).setText("happy")
        chat.view<View>(R.id.btnGifSearch).performClick()
        Host.waitFor("the search") { gifs(chat).map { it.id } == listOf("g1", "g6") }
        assertEquals(View.VISIBLE, chat.view<View>(R.id.btnCleanSearch).visibility)
        chat.view<View>(R.id.btnCleanSearch).performClick()
        Host.waitFor("the cleared search") { gifs(chat).size == 8 }
        chat.view<View>(R.id.stickers).performClick()
        Host.waitFor("the stickers") { gifs(chat).map { it.id } == listOf("s1", "s2", "s3", "s4") }
        val rv = chat.view<RecyclerView>(R.id.recyclerViewGif)
        Host.waitFor("the sticker cells") { rv.childCount > 0 }
        rv.getChildAt(0).performClick()
        assertEquals(View.GONE, chat.view<View>(R.id.gifContainer).visibility)
        Host.waitFor("the sticker sent") { messages(chat).any { it.gif?.id == "s1" && !it.id.startsWith("pending") } }
        assertEquals("/media/sticker/s1.gif", chats.loadMessagesSince(token, null).blockingGet().single().message)
    }

    /**
     * The session token is replaced after the screen opens, so only the GIF load fails. That
     * failure shows the error view with the loader hidden. Back then closes the panel instead of
     * the screen.
     */
    @Test fun theGifPanelShowsTheErrorWhenTheSearchFailsAndBackClosesIt() {
        chatPair()
        val chat = open()
        prefs.put("user_token", "not-a-session")
        chat.view<View>(R.id.btnAttach).performClick()
        Host.waitFor("the error") { chat.view<View>(R.id.viewErrorGif).visibility == View.VISIBLE }
        assertEquals(string(R.string.errorViewMessage), chat.view<ErrorView>(R.id.viewErrorGif).text.toString())
        assertEquals(View.GONE, chat.view<View>(R.id.gifLoadingView).visibility)
        chat.onBackPressed()
        assertEquals(View.GONE, chat.view<View>(R.id.gifContainer).visibility)
        assertFalse(chat.isFinishing)
    }

    /**
     * Confirming the clear opens a report dialog. Filling in a reason and checking block must
     * empty the list, drop the conversation, and add the other user to the blocked list.
     */
    @Test fun clearChatReportsBlocksAndHidesTheChat() {
        chatPair()
        otherSays("rude words")
        val chat = open()
        Host.waitFor("the message") { messages(chat).isNotEmpty() }
        menu(chat, R.id.clear_chat)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val report = latestDialog()
        report.findViewById<EditText>(R.id.edtReason)!!.setText("insults")
        report.findViewById<CheckBox>(R.id.cbBlock)!!.isChecked = true
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the chat cleared") { toast() == string(R.string.chat_cleared) }
        assertTrue(items(chat).isEmpty())
        assertTrue(chats.loadConversations().blockingGet().none { it.user.id == otherId })
        assertTrue(server.findBlockedUsers("en").blockingGet().any { it.user.id == otherId })
    }

    @Test fun blockFromTheMenu() {
        chatPair()
        val chat = open()
        menu(chat, R.id.block)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("the block") { toast() == string(R.string.user_blocked_success) }
        assertTrue(server.findBlockedUsers("en").blockingGet().any { it.user.id == otherId })
    }

    /**
     * "   too short      " is 18 characters raw and 9 trimmed, so it is refused either way. The
     * dialog stays open with a toast. The 26-character text is accepted and appears as the only
     * Invite.
     */
    @Test fun anInviteNeedsTwentyCharactersThenShowsInTheChat() {
        chatPair()
        val chat = open()
        menu(chat, R.id.invite)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.edtMessage)!!.setText("   too short      ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(string(R.string.invite_too_short), toast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edtMessage)!!.setText("Come talk with me tonight!")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        Host.waitFor("the invite") { items(chat).filterIsInstance<Invite>().singleOrNull()?.text == "Come talk with me tonight!" }
    }

    @Test fun theProfileButtonAndAProfileLinkOpenTheProfile() {
        chatPair()
        otherSays("see friendshoulder://$otherId")
        val chat = open()
        chat.view<View>(R.id.btnProfile).performClick()
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals(ProfileDetailActivity::class.java.name, profile.component!!.className)
        assertEquals(otherId, profile.getStringExtra("id"))
        Host.waitFor("the message") { messages(chat).isNotEmpty() }
        val text = row(chat, "see friendshoulder://$otherId").findViewById<TextView>(R.id.txtMessage)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).single().onClick(text)
        val link = shadowOf(chat).nextStartedActivity
        assertEquals(ProfileDetailActivity::class.java.name, link.component!!.className)
        assertEquals(otherId, link.getStringExtra("id"))
        val screen = Robolectric.buildActivity(ProfileDetailActivity::class.java, profile).also { screens += it }.setup().get()
        assertEquals("Ana Maria", screen.findViewById<TextView>(R.id.txtName).text.toString())
    }

    /**
     * With ads allowed, the container's first child is an IronSourceBannerLayout. After
     * setRemoveAds(true), a newly opened screen hides the container.
     */
    @Test fun theBannerStandInIsPlacedUnlessAdsAreRemoved() {
        chatPair()
        val config = Host.provided<ConfigDataManager>("configDataManagerProvider")
        val chat = open()
        assertTrue(chat.view<android.view.ViewGroup>(R.id.adContainer).getChildAt(0) is IronSourceBannerLayout)
        config.setRemoveAds(true)
        val noAds = open()
        assertEquals(View.GONE, noAds.view<View>(R.id.adContainer).visibility)
    }

    /**
     * The notification is posted under token.hashCode(), and opening from the push must cancel it.
     * The push intent's name "Ana" replaces the display name.
     */
    @Test fun aPushOpensTheChatAndItsNotificationIsCancelled() {
        chatPair()
        otherSays("ping")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(token.hashCode(), Notification.Builder(app).setContentTitle("ping").setSmallIcon(R.drawable.ic_gif).build())
        val chat = open(ChatDetailActivity.createIntentFromPush(app, "Ana", token))
        assertNull(shadowOf(manager).getNotification(token.hashCode()))
        assertEquals("Ana", chat.view<TextView>(R.id.tvName).text.toString())
        Host.waitFor("the message") { messages(chat).map { it.text } == listOf("ping") }
    }
}
