/*
 * Turns incoming push messages into system notifications and re-registers the push token when it
 * is renewed. onMessageReceived needs the "type" and "actionId" entries of the data map, hashes
 * actionId into a notification id, reads any "(n)" counter already shown under that id, resolves
 * the title and description from string resources named after the type, and hands a
 * NotificationPayload to showNotification. showNotification parses a destination, drops messages
 * that shouldNotify rejects, builds a back-stack PendingIntent, picks a channel by type and posts
 * the notification. The four repositories are fetched from Koin on first use.
 */
package com.landatro.ombroamigo.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.media.RingtoneManager
import android.os.Build

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.landatro.ombroamigo.feature.advice.detail.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import model.AdviceReadTarget
import org.koin.android.ext.android.getKoin
import model.ChatReadTarget
import model.NotificationType

import navigation.NotificationDestination

import repository.ReadRepository
import repository.SessionRepository
import repository.SettingsRepository
import repository.TokenRepository

import com.landatro.ombroamigo.R

import routing.NotificationDestinationParser

import util.ContextUtils
import util.DateUtils

class CustomFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Each repository is resolved from Koin through the companion's extension functions, and only
     * on first access.
     */
    private val tokenRepository: TokenRepository by lazy { provideTokenRepository() }
    private val settings: SettingsRepository by lazy { provideSettings() }
    private val userSession: SessionRepository by lazy { provideUserSession() }
    private val readRepository: ReadRepository by lazy { provideReadRepository() }

    /**
     * Captures the digits of a leading "(digits)" prefix, e.g. "(3) New reply" yields "3".
     */
    private val countPrefixPattern = Regex("^\\(([0-9]+)\\)")

    // Skips notifications about the user's own content or content already read after the message date
    private fun shouldNotify(destination: NotificationDestination?, message: NotificationPayload): Boolean {
        // Only Advice and Chat destinations map to a read target; any other destination, or null,
        // returns true so the message is always shown.
        val readReference = when (destination) {
            is NotificationDestination.Advice -> AdviceReadTarget(destination.postId)
            is NotificationDestination.Chat -> ChatReadTarget(destination.token)
            else -> null
        } ?: return true

        if (userSession.getUserId() == readReference.entityId) {
            return false
        }

        val lastRead = readRepository.find(readReference)
        // If the message has no "date" entry, lastChanged stays null and the read-time check below
        // is skipped.
        val lastChanged = message.data["date"]?.let {
            DateUtils.parse(it)
        }

        // Suppresses only when both times exist and the change is not newer than the last read; an
        // equal timestamp also suppresses.
        if (lastRead != null && lastChanged != null && lastChanged <= lastRead) {
            return false
        }

        return true
    }

    private fun buildContentIntent(destination: NotificationDestination?, message: NotificationPayload): PendingIntent {
        // The when is exhaustive with no else branch, so a new NotificationDestination subtype
        // will not compile until it gets a branch here; a null destination opens HomeActivity.
        val intent = when (destination) {
            is NotificationDestination.Advice -> {
                AdviceDetailActivity.createIntent(this, destination.postId)
            }
            is NotificationDestination.Chat -> {
                ChatDetailActivity.createIntentFromPush(
                    this,
                    destination.username,
                    destination.token
                )
            }
            NotificationDestination.ChatRequests -> {
                ChatRequestsActivity.createIntent(this)
            }
            null -> {
                HomeActivity.createIntent(this)
            }
            is NotificationDestination.Warning -> {
                WarningActivity.createIntent(this, destination.warnId)
            }
            NotificationDestination.WitnessRequests -> {
                TestimonyRequestsActivity.createIntent(this)
            }
        }

        // Deep linking
        val taskStackBuilder = TaskStackBuilder.create(this)
        // Puts the target's declared parent activities beneath it, so Back from the opened screen
        // goes up through the app rather than leaving it.
        taskStackBuilder.addNextIntentWithParentStack(intent)
        // The notification id is the request code, so messages with the same actionId reuse and
        // update one PendingIntent, while different ids keep separate ones.
        val pendingIntent = taskStackBuilder.getPendingIntent(
            message.id,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )!!

        return pendingIntent
    }

    // Reads the "(n)" counter from the title of the active notification with the given id
    private fun countExistingNotifications(notificationId: Int): Int {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only this app's notifications that are still showing are listed.
        val activeNotifications = notificationManager.activeNotifications
        for (activeNotification in activeNotifications) {
            if (activeNotification.id != notificationId) continue
            // A matching notification with no title counts as 0.
            val title = activeNotification.notification.extras.getString(Notification.EXTRA_TITLE)
                ?: return 0

            // A matching title without a prefix counts as 1, "(4) ..." counts as 4, and no
            // matching id falls through to return 0.
            return countPrefixPattern.find(title)?.groupValues?.get(1)?.toInt()
                ?: 1
        }

        return 0
    }

    /**
     * Returns the channel id and its user-visible name as a pair; the four advice-related types
     * share "fcm_advice".
     */
    private fun channelFor(type: NotificationType) = when (type) {
        NotificationType.VOTE_COMMENT,
        NotificationType.MENTION,
        NotificationType.REPLY,
        NotificationType.ADVICE -> "fcm_advice" to getString(R.string.notification_channel_advice)

        NotificationType.CHAT -> "fcm_chat" to getString(R.string.notification_channel_chat)

        else -> "fcm_generic" to getString(R.string.notification_channel_generic)
    }

    private fun showNotification(message: NotificationPayload) {
        val destination = NotificationDestinationParser.parse(message.data)
        if (!shouldNotify(destination, message)) {
            return
        }

        val pendingIntent = buildContentIntent(destination, message)
        // Settings are read on every message, so a sound toggle applies to the next notification.
        val config = settings.getSettings()

        val channel = channelFor(message.type)
        val notificationBuilder = NotificationCompat.Builder(this, channel.first)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary))
            .setContentTitle(message.title)
            .setContentText(message.description)
            .setPriority(message.priority)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // On API 26 and above the channel's own sound setting governs, so this call affects only
        // older versions.
        if (config.isSoundEnabled) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Creating a channel whose id already exists does not reset the user's settings for
            // it, so repeating this on each message is harmless.
            val notificationChannel =
                NotificationChannel(channel.first, channel.second, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Send the notification
        notificationManager.notify(message.id, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Messages missing "type" or "actionId" are dropped without a notification.
        val messageType = remoteMessage.data["type"]
            ?: return
        val destination = remoteMessage.data["actionId"]
            ?: return
        // Equal actionId strings always give the same id; different strings can collide on the
        // same hash.
        val notificationIdentifier = destination.hashCode()
        val existingNotifications = countExistingNotifications(notificationIdentifier)
        // No active notification gives 1 and a plain title; one plain notification gives 2 and
        // "(2) title"; "(2) ..." gives "(3) ...".
        val notificationCount = existingNotifications + 1

        // An unrecognised type ends here; the counting above has no side effects, so nothing is
        // left half done.
        val type = NotificationType.fromValue(messageType)
            ?: return

        // The resource name comes from the raw type, e.g. "chat" looks up
        // "notification_chat_title"; when that lookup yields null, the default title is used.
        val title = ContextUtils.getStringByName(this, "notification_${messageType}_title")
            ?: getString(R.string.notification_default_title)

        val actualTitle = if (notificationCount >= 2)
            "($notificationCount) $title"
        else
            title

        // "warning" descriptions take no argument; other types format the "info" entry in, or an
        // empty string when it is absent, and a null lookup result becomes an empty description.
        val description = when (messageType) {
            "warning" -> {
                ContextUtils.getStringByName(this, "notification_${messageType}_desc")
            }
            else -> {
                ContextUtils.getFormattedStringByName(
                    this, "notification_${messageType}_desc",
                    remoteMessage.data["info"].orEmpty()
                )
            }
        } ?: ""

        // The last argument, 0, is the value NotificationCompat uses for PRIORITY_DEFAULT.
        showNotification(
            NotificationPayload(
                notificationIdentifier,
                actualTitle,
                type,
                description, remoteMessage.data, 0
            )
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The new token is not passed on; registerToken takes no arguments.
        tokenRepository.registerToken()
    }

    companion object {
        /**
         * Each helper resolves one repository from the Koin container with no qualifier and no
         * parameters, for any Service receiver.
         */
        private fun <T : Service> T.provideTokenRepository(): TokenRepository =
            getKoin().get(TokenRepository::class, null, null)

        private fun <T : Service> T.provideSettings(): SettingsRepository =
            getKoin().get(SettingsRepository::class, null, null)

        private fun <T : Service> T.provideUserSession(): SessionRepository =
            getKoin().get(SessionRepository::class, null, null)

        private fun <T : Service> T.provideReadRepository(): ReadRepository =
            getKoin().get(ReadRepository::class, null, null)
    }
}
