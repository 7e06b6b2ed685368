/*
 * Robolectric tests reach NotificationActivity through HomeActivity's bell item and check its
 * rows, the delete-all action and the blocked-user message against the local server. notified
 * signs up the user and creates an advice. A second user then comments on it and sends a chat
 * message. Finally the first user's id and token are written back into preferences, so the screens
 * run as that user. Each test starts its own process, and stopProgram destroys the recorded
 * screens and ends that process.
 */
package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.ChatRepository
import app.repository.NotificationManager
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.notification.ui.NotificationActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Issue 7, job 3: the notification list from Home's bell, against the local server. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Shared across tests so that sign-up names stay distinct.
         */
        private var counter = 0
    }

    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so each use reads the provider of the current process.
     */
    private val prefs get() = Host.provided<PaperPreferences>("preferencesProvider")

    @After fun stopProgram() {
        // Newest screen first, then the process ends.
        screens.reversed().forEach { it.pause().stop().destroy() }
        Host.endProcess()
    }

    /** The app's user gets a chat message and a comment on its advice from someone else. */
    private fun notified(): Pair<String, String> {
        Host.startProcess()
        // For example, nanoTime ending in 98765 with counter 2 gives "987652".
        val n = "${System.nanoTime() % 100000}${counter++}"
        val meId = Host.signUp("notifme$n")
        // Read before the second signUp replaces it in preferences.
        val me = prefs.get<String>("user_token")!!
        val advice = Host.provided<AdviceRepository>("adviceRepositoryProvider")
            .createAdvice(1, "An advice long enough to be accepted").blockingGet().id
        Host.signUp("notifother$n", "woman")
        val chats = Host.provided<ChatRepository>("chatRepositoryProvider")
        // Token of the conversation with the first user; it is returned so the test can compare
        // the chat intent's extra.
        val token = chats.fetchToken(meId).blockingGet()
        Host.provided<AdviceRepository>("adviceRepositoryProvider").createComment(advice, "a comment").blockingGet()
        chats.sendMessage(token, "hello").blockingAwait()
        // Restores the first user by rewriting the stored id and token, with no new login.
        prefs.put("user_id", meId); prefs.put("user_token", me)
        return advice to token
    }

    /**
     * Collects the text of every TextView under a view, depth first; views of any other kind add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun openFromTheBell(): NotificationActivity {
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        screens += homeController
        shadowOf(homeController.get()).clickMenuItem(R.id.action_notification)
        // Robolectric only records the intent Home asked to start, so the next line builds
        // NotificationActivity from that same intent.
        val intent = shadowOf(homeController.get()).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup()
        screens += controller
        return controller.get()
    }

    @Test fun bellListsNotificationsAndRowsOpenTheChatAndTheAdvice() {
        val (advice, token) = notified()
        val screen = openFromTheBell()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // childCount counts rows that are laid out, so the wait ends once both rows are on screen.
        Host.waitFor("two rows") { list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        // The chat row is found by its localized type label; single fails if no row or both rows
        // match.
        val chatRow = rows.single { texts(it).any { t -> t.contains(screen.getString(R.string.type_notification_chat)) } }
        chatRow.performClick()
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals(token, chat.getStringExtra("token"))
        // The remaining row is the advice comment, and it must open the advice with id equal to
        // the created one.
        rows.single { it !== chatRow }.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(AdviceDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(advice, opened.getStringExtra("id"))
    }

    @Test fun clearAllEmptiesTheListOnTheServer() {
        notified()
        val screen = openFromTheBell()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitFor("the rows") { list.childCount == 2 }
        // Accepting the confirmation dialog on the next line starts the deletion.
        shadowOf(screen).clickMenuItem(R.id.action_delete_notifications)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The success toast marks the end of the deletion, so the checks below run after it.
        Host.waitFor("the cleared toast") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.notifications_deleted_success)
        }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtEmptyMessage).visibility)
        // Fetches again from the server to show that the notifications were removed there.
        val left = Host.provided<NotificationManager>("notificationRepositoryProvider").fetchNotifications().blockingGet()
        assertTrue(left.isEmpty())
    }

    @Test fun aBlockedUserIsToldSo() {
        Host.startProcess()
        val n = "${System.nanoTime() % 100000}${counter++}"
        val meId = Host.signUp("notifbanned$n")
        // Token kept before the moderator's signUp overwrites it.
        val me = prefs.get<String>("user_token")!!
        Host.signUp("notifmod$n")
        // user_id now holds the moderator's id, so the moderator is the one made admin.
        LocalServer.setAdmin(prefs.get<String>("user_id")!!, true)
        // As admin, the moderator calls setUserBlocked on the first user through the server
        // repository.
        Host.provided<app.advice.ServerRepository>("serverRepositoryProvider").setUserBlocked("en", meId, false).blockingAwait()
        prefs.put("user_id", meId); prefs.put("user_token", me)
        // Opened with no intent; the screen must raise the toast on its own while loading.
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().also { screens += it }.get()
        Host.waitFor("the blocked toast") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.user_blocked) }
    }
}
