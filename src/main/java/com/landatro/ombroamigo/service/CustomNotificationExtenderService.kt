/*
 * Filters incoming OneSignal push notifications before they are shown. The payload's "type" field
 * picks a branch. Advice and chat messages are dropped when their date is not newer than the
 * stored last-read time, and chat messages for the chat currently open are dropped too. Otherwise
 * the matching NotificationAction is dispatched to the notification manager, and the user's
 * per-type settings decide whether the banner appears. Returning true marks the notification as
 * handled so it is not displayed, while false lets it display.
 */
package com.landatro.ombroamigo.service

import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.util.DateFormatter
import app.model.NotificationAction
import app.repository.AdviceRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import java.util.Date
import javax.inject.Inject

class CustomNotificationExtenderService : NotificationExtenderService() {

    @Inject
    lateinit var configSource: ConfigDataManager

    @Inject
    lateinit var chatSource: ChatRepository

    @Inject
    lateinit var adviceSource: AdviceRepository

    @Inject
    lateinit var notificationDataManager: NotificationManager

    /**
     * Dependencies are injected here, so onNotificationProcessing relies on onCreate having run
     * first.
     */
    override fun onCreate() {
        super.onCreate()
        OmbroApplication.instance.coreComponent.inject(this)
    }

    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult?): Boolean {
        // A null result or an unrecognised type falls through to false, which lets the
        // notification display unchanged.
        if (receivedResult != null) {
            val config = configSource.getNotificationSettings()

            val data = receivedResult.payload.additionalData
            val type = data.optString("type")

            when (type) {
                "advice" -> {
                    // A missing or empty id suppresses the notification without dispatching
                    // anything.
                    val id = data.optString("id").takeIf { it.isNotEmpty() } ?: return true
                    // If no date is given, the current time is used, so it counts as newer than
                    // any stored last-read time.
                    val date = data.optString("date").takeIf { it.isNotEmpty() }?.let { DateFormatter.parseDate(it) } ?: Date()

                    val lastRead = adviceSource.getLastRead(id)

                    // Example: if the last read time is 10:00, a payload dated 09:59 or 10:00 is
                    // suppressed, and one dated 10:01 goes on.
                    if (lastRead != null && date <= lastRead) {
                        return true
                    }

                    // The action is dispatched even when advice notifications are switched off, so
                    // app state is updated while the banner stays hidden.
                    notificationDataManager.dispatchAction(NotificationAction.ADVICE, id)

                    if (!config.notificationAdvice) {
                        return true
                    }
                }
                "chat" -> {
                    val id = data.optString("id").takeIf { it.isNotEmpty() } ?: return true
                    val currentChat = configSource.getCurrentChat()
                    val date = data.optString("date").takeIf { it.isNotEmpty() }?.let { DateFormatter.parseDate(it) } ?: Date()

                    val lastRead = chatSource.getLastRead(id)

                    if (lastRead != null && date <= lastRead) {
                        return true
                    }

                    when {
                        // A message for the chat the user is viewing is suppressed and not
                        // dispatched.
                        id == currentChat -> {
                            return true
                        }
                        else -> {
                            notificationDataManager.dispatchAction(NotificationAction.CHAT, id)

                            if (!config.notificationChat) {
                                return true
                            }
                        }
                    }
                }
                "warning" -> {
                    val id = data.optString("id").takeIf { it.isNotEmpty() } ?: return true
                    // Warnings skip the settings check: once an id is present, the method returns
                    // false and the notification is displayed.
                    notificationDataManager.dispatchAction(NotificationAction.WARNING, id)
                }
            }
        }

        return false
    }
}
