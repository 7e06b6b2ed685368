/*
 * Tracks which server notifications the user still has to see, using a local set of pending keys
 * and a stored last-seen date. Every server call passes the current language from the language
 * store. checkNewNotifications fills the pending set from the server only when that set is empty,
 * dispatchAction and removeAction edit it directly, and updateLastNotificationDate stores the seen
 * date and empties it. Each key is an action's apiName joined with an id, and changes are
 * announced by posting a Flag on the event bus.
 */
package app.repository

import app.advice.ServerRepository
import app.model.Advice
import app.model.Flag
import app.model.Notification
import app.model.NotificationAction
import app.prefs.FollowCache
import app.prefs.LanguageStore
import app.prefs.NotificationStore
import app.prefs.PaperPreferences
import com.landatro.ombroamigo.util.EventBus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.Date
import java.util.Random
import timber.log.Timber

class NotificationManager(
    private val notificationSource: NotificationStore,
    private val ombroPref: PaperPreferences,
    private val followDataSource: FollowCache,
    private val remoteSource: ServerRepository,
    private val languageSource: LanguageStore,
    private val rxBus: EventBus
) {
    fun fetchNotifications(): Single<List<Notification>> =
        remoteSource.findNotifications(languageSource.getLanguage(), Random().nextInt())

    fun clearNotifications() = remoteSource.readAllNotifications(languageSource.getLanguage())

    fun handleFollowAdvice(advice: Advice) =
        followDataSource.isFollowing(advice.id)
            .flatMapCompletable {
                // Only advice the user follows triggers a server update of type advice; otherwise
                // the chain completes without a server call.
                if (it) remoteSource.updateNotification(languageSource.getLanguage(), "advice", advice.id)
                else Completable.complete()
            }

    fun markConversationRead(conversation: String) =
        remoteSource.updateNotification(languageSource.getLanguage(), "chat", conversation)

    // Pending local notifications answer right away; otherwise the server list is checked
    // for unread entries newer than the last seen notification date.
    fun checkNewNotifications() = notificationSource.getNotifications()
        .flatMapObservable {
            if (it.isNotEmpty()) Observable.just(true)
            else {
                remoteSource.findNotifications(languageSource.getLanguage())
                    .flatMapObservable {
                        val lastDate = ombroPref.get<Date>("last_notification")
                        var havePendingNtfy = false
                        it.forEach {
                            if (!it.isRead) {
                                // An unread entry counts as new when no date is stored yet or its
                                // updatedAt is after the stored date, so before the first save
                                // every unread entry is added.
                                if (lastDate == null || lastDate < it.updatedAt) {
                                    havePendingNtfy = true
                                    // Uses the same key format as dispatchAction and removeAction,
                                    // so removeAction can later drop these entries one by one.
                                    notificationSource.addNotification(it.action.apiName + it.actionId)
                                }
                            }
                        }

                        Observable.just(havePendingNtfy)
                    }.onErrorReturn(ErrorSuppressor)
            }
        }

    fun dispatchAction(actionType: NotificationAction, uid: String) {
        notificationSource.addNotification(actionType.apiName + uid)
        rxBus.post(Flag())
    }

    fun removeAction(actionType: NotificationAction, uid: String) {
        notificationSource.removeNotification(actionType.apiName + uid)
    }

    fun updateLastNotificationDate(date: Date?) {
        if (date != null) ombroPref.put("last_notification", date)
        // The pending set is emptied even when date is null, in which case the stored date stays
        // unchanged.
        notificationSource.clearNotifications()
        rxBus.post(Flag(false))
    }

    /**
     * Maps any throwable from the server check to false after passing it to Timber.e.
     */
    private object ErrorSuppressor : Function<Throwable, Boolean> {
        override fun apply(it: Throwable): Boolean {
            Timber.e(it)
            return false
        }
    }
}
