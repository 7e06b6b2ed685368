/*
 * Robolectric tests cover two push paths through OneSignal's classes. In one, a push is opened
 * through NotificationOpenedReceiver, and the test inspects which activities were started. In the
 * other, a push is received by CustomNotificationExtenderService, and the test checks the stored
 * pending notifications, the posted notifications and EventBus flags. push wraps each test's data
 * object as custom.a, and custom.i takes a nanoTime-based value, so successive payloads differ. No
 * local server is started; each test only starts and ends a process.
 */
package com.landatro.ombroamigo

import android.content.Context
import android.content.Intent
import app.model.Flag
import app.prefs.NotificationStore
import app.prefs.PaperPreferences
import app.repository.AdviceRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import com.landatro.ombroamigo.service.CustomNotificationExtenderService
import com.landatro.ombroamigo.util.EventBus
import com.onesignal.NotificationOpenedReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Issue 7, jobs 5 and 6: a push opened (OneSignalInitializer) and a push received (the extender). */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() = Host.startProcess()

    @After fun end() = Host.endProcess()

    /**
     * For example, push("""{"type":"follow"}""") puts that object under custom.a next to a fixed
     * title and alert.
     */
    private fun push(data: String) =
        """{"title":"Ombro","alert":"news","custom":{"i":"n-${System.nanoTime()}","a":$data}}"""

    /** Opens a push as the OneSignal stand-in does and returns the screens the app started. */
    private fun open(data: String): List<Intent> {
        // The receiver is built as an activity and only created; it reads the payload from the
        // onesignal_data extra.
        Robolectric.buildActivity(NotificationOpenedReceiver::class.java,
            Intent().putExtra("onesignal_data", push(data))).create()
        // Drains started intents until nextStartedActivity returns null, keeping start order, so
        // the last element is the final screen opened.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList()
    }

    private fun List<Intent>.screen() = last().component!!.className

    @Test fun anOpenedChatPushOpensTheChat() {
        val started = open("""{"type":"chat","ui":"u1","un":"Ana","us":"woman","ut":30,"t":"tok1"}""")
        assertEquals(ChatDetailActivity::class.java.name, started.screen())
        assertEquals("tok1", started.last().getStringExtra("token"))
        // The user extra is a serialized User whose name comes from the "un" field.
        assertEquals("Ana", (started.last().getSerializableExtra("user") as app.model.User).name)
    }

    @Test fun openedPushesOfOtherTypesOpenTheirScreensOrHome() {
        assertEquals(AdviceDetailActivity::class.java.name, open("""{"type":"advice","id":"a1"}""").screen())
        // A votecomm push opens the advice detail with the id from the push.
        val vote = open("""{"type":"votecomm","id":"a2"}""")
        assertEquals(AdviceDetailActivity::class.java.name, vote.screen())
        assertEquals("a2", vote.last().getStringExtra("id"))
        assertEquals(WarningActivity::class.java.name, open("""{"type":"warning","id":"w1"}""").screen())
        // A type with no screen of its own falls back to HomeActivity.
        assertEquals(HomeActivity::class.java.name, open("""{"type":"follow"}""").screen())
    }

    @Test fun aMalformedOpenedPushIsLoggedNotThrown() {
        // A chat push without its user fields starts no screen, and no exception reaches the test.
        assertTrue(open("""{"type":"chat","t":"tok1"}""").isEmpty())
    }

    /** Hands a push to the app's extender service; returns how many notifications are shown. */
    private fun receive(data: String): Int {
        Robolectric.buildService(CustomNotificationExtenderService::class.java,
            Intent().putExtra("json_payload", push(data))).create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        return shadowOf(manager).allNotifications.size
    }

    private fun pending() = Host.provided<NotificationStore>("notificationStoreProvider").getNotifications().blockingGet()

    @Test fun aReceivedChatPushIsStoredRaisesTheBadgeAndIsShown() {
        // The observer subscribes before the push arrives, so the flag emitted while receiving is
        // captured.
        val flags = Host.provided<EventBus>("eventBusProvider").receive(Flag::class.java).test()
        assertEquals(1, receive("""{"type":"chat","id":"chat1"}"""))
        // Stored under the type concatenated with the id.
        assertTrue(pending().contains("chat" + "chat1"))
        // Exactly one Flag is emitted, and its value is true.
        assertTrue(flags.values().single().value)
    }

    @Test fun pushesAlreadyReadForTheOpenChatOrMutedAreDropped() {
        // One hour ahead, so the last read times below are later than any push received now.
        val later = Date(System.currentTimeMillis() + 3_600_000)
        Host.provided<ChatRepository>("chatRepositoryProvider").setLastRead("read1", later)
        Host.provided<AdviceRepository>("adviceRepositoryProvider").updateLastRead("adv1", later)
        // Marks open1 as the chat currently open, so a push for it is dropped.
        Host.provided<ConfigDataManager>("configDataManagerProvider").setCurrentChat("open1")
        val before = pending().toList()
        assertEquals(0, receive("""{"type":"chat","id":"read1"}"""))
        assertEquals(0, receive("""{"type":"advice","id":"adv1"}"""))
        assertEquals(0, receive("""{"type":"chat","id":"open1"}"""))
        // None of the three dropped pushes was stored.
        assertEquals(before, pending())

        Host.provided<PaperPreferences>("preferencesProvider").put("notification_chat", false)
        assertEquals(0, receive("""{"type":"chat","id":"muted1"}"""))
        // A push with chat notifications turned off is still stored as pending, but nothing is
        // shown.
        assertEquals(before + "chatmuted1", pending())
        // A warning is unaffected by that setting; the count is 1 because no earlier push posted
        // anything.
        assertEquals(1, receive("""{"type":"warning","id":"w1"}"""))
    }
}
