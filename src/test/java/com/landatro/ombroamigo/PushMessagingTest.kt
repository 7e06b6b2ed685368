/*
 * Robolectric tests feed CustomFirebaseMessagingService intents shaped like Firebase's
 * messaging-event and new-token broadcasts. They then read what the service posted through the
 * shadow of the system NotificationManager. push turns key-value pairs into string extras. shown
 * looks a notification up by the hashCode of its actionId, the id the tests expect the service to
 * post under. Each test starts a process and signs up a fresh user first, so the service uses that
 * user's repositories and preferences.
 */
package com.landatro.ombroamigo

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.ChatRepository
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsActivity
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import com.landatro.ombroamigo.service.CustomFirebaseMessagingService
import com.landatro.ombroamigo.util.DateFormatter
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 10, job 5: the Firebase push service shows messages and registers a new token. */
@RunWith(RobolectricTestRunner::class)
class PushMessagingTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Shared across tests so that push user names stay distinct.
         */
        private var counter = 0
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the system service of the current application.
     */
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before fun start() {
        Host.startProcess()
        Host.signUp("pushme${System.nanoTime() % 100000}${counter++}")
    }

    @After fun end() = Host.endProcess()

    /**
     * Creates the service and delivers the intent as start command 1 with no flags.
     */
    private fun service(intent: Intent) =
        Robolectric.buildService(CustomFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)

    private fun push(vararg data: Pair<String, String>) =
        service(Intent("com.google.firebase.MESSAGING_EVENT").apply { data.forEach { putExtra(it.first, it.second) } })

    /**
     * The same actionId always maps to the same id, so a second message with that actionId
     * replaces the first instead of adding a notification.
     */
    private fun shown(id: String): Notification? = shadowOf(manager).getNotification(id.hashCode())
    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    /**
     * Class of the screen named by the intent saved inside the notification's content
     * PendingIntent.
     */
    private fun Notification.screen() = shadowOf(contentIntent).savedIntent.component!!.className

    @Test fun aChatMessageIsShownOnItsChannelAndCounted() {
        push("type" to "chat", "actionId" to "tok1", "info" to "hello", "userId" to "u1", "username" to "Ana")
        val first = shown("tok1")!!
        assertEquals("fcm_chat", first.channelId)
        assertEquals(app.getString(R.string.notification_chat_title), first.title())
        assertEquals("hello", first.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(ChatDetailActivity::class.java.name, first.screen())
        assertEquals("tok1", shadowOf(first.contentIntent).savedIntent.getStringExtra("token"))
        // A second message with the same actionId as the first.
        push("type" to "chat", "actionId" to "tok1", "info" to "again", "userId" to "u1", "username" to "Ana")
        // The title gains a "(2) " prefix, and only one notification exists, so the repeat updated
        // the first one.
        assertEquals("(2) " + app.getString(R.string.notification_chat_title), shown("tok1")!!.title())
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test fun otherTypesOpenTheirScreensOnTheGenericChannel() {
        push("type" to "warning", "actionId" to "w1")
        push("type" to "chat_request", "actionId" to "c1", "info" to "Bia")
        push("type" to "testimony", "actionId" to "t1", "info" to "Caio")
        assertEquals(WarningActivity::class.java.name, shown("w1")!!.screen())
        // A warning sent with no info shows the warning description from resources as its text.
        assertEquals(app.getString(R.string.notification_warning_desc), shown("w1")!!.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(ChatRequestsActivity::class.java.name, shown("c1")!!.screen())
        assertEquals(TestimonyRequestsActivity::class.java.name, shown("t1")!!.screen())
        // Chat messages use fcm_chat, while these other types use fcm_generic.
        assertEquals("fcm_generic", shown("t1")!!.channelId)
    }

    @Test fun readUnknownAndIncompleteMessagesShowNothing() {
        // The last read time is 2030, later than the message's 2029 date, so this chat message
        // counts as read and is dropped.
        Host.provided<ChatRepository>("chatRepositoryProvider").setLastRead("c9", DateFormatter.parseDate("2030-01-01T00:00:00Z"))
        push("type" to "chat", "actionId" to "c9", "info" to "old", "userId" to "u9", "date" to "2029-01-01T00:00:00.000Z")
        // The same read check applies to advice messages through the advice repository.
        Host.provided<AdviceRepository>("adviceRepositoryProvider").updateLastRead("a9", DateFormatter.parseDate("2030-01-01T00:00:00Z"))
        push("type" to "advice", "actionId" to "a9", "info" to "old", "date" to "2029-01-01T00:00:00.000Z")
        // An unknown type and an advice message without actionId are both expected to show
        // nothing.
        push("type" to "follow", "actionId" to "f1")
        push("type" to "advice", "info" to "no id")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        // A 2031 date is later than the 2030 last read time, so this message is shown on the
        // advice channel.
        push("type" to "advice", "actionId" to "a9", "info" to "new", "date" to "2031-01-01T00:00:00.000Z")
        assertEquals("fcm_advice", shown("a9")!!.channelId)
    }

    @Test fun aNewTokenIsRegisteredWithTheServer() {
        val prefs = Host.provided<PaperPreferences>("preferencesProvider")
        // Set to true first, so the wait passes only after the token registration writes false.
        prefs.put("error_send_push", true)
        service(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token"))
        Host.waitFor("the push registration") { prefs.get<Boolean>("error_send_push") == false }
    }
}
