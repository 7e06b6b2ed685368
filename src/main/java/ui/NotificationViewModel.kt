/*
 * Pages notifications from the server into loaded, and publish() copies that into the
 * notifications flow, adding a NotificationLoader row while end is false. The loading flag lets
 * only one page request run at a time: page 1 replaces the list and later pages append. Marking a
 * notification read changes its row locally before the server call. Failures go out once each
 * through actions.
 */
package ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advice.ServerRepository
import app.prefs.LanguageStore
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.NotificationAction
import model.NotificationItem
import model.NotificationLoader
import model.NotificationType
import model.NotificationUiModel
import state.EventQueue
import java.io.IOException

/** The newer notification list: pages of the user's notifications, refresh, delete all, mark read. */
class NotificationViewModel(
    private val server: ServerRepository,
    private val session: LanguageStore
) : ViewModel() {

    private val loaded = mutableListOf<NotificationUiModel>()
    private var page = 0
    private var end = false
    private var loading = false
    private val list = MutableStateFlow<List<NotificationItem>>(emptyList())
    val notifications: StateFlow<List<NotificationItem>> = list
    val actions = EventQueue<NotificationAction>()

    init {
        refresh()
    }

    fun refresh() = load(1)

    fun loadMore() {
        if (!end) load(page + 1)
    }

    fun deleteAll() {
        actions.send(NotificationAction.ShowLoading)
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { server.readAllNotifications(session.getLanguage()).blockingAwait() }
                loaded.clear()
                // The server call marks everything read. Locally the list empties, and end keeps
                // the loader row from coming back.
                end = true
                publish()
            } catch (e: Exception) {
                fail(e)
            }
            actions.send(NotificationAction.HideLoading)
        }
    }

    fun markAsRead(notification: NotificationUiModel) {
        if (notification.read) return
        // indexOf uses data-class equality, so only a row equal to the one the screen passed is
        // replaced. The server is told either way.
        val index = loaded.indexOf(notification)
        if (index >= 0) loaded[index] = notification.copy(read = true)
        publish()
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    server.updateNotification(session.getLanguage(), notification.type.value, notification.id)
                        .blockingAwait()
                }
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    private fun load(number: Int) {
        // A refresh that arrives during a page load is dropped too, not queued.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                val rows = withContext(Dispatchers.IO) {
                    server.findNotificationPage(session.getLanguage(), number).blockingGet()
                }
                // Clearing only after the answer arrives keeps the old rows on screen during a
                // refresh.
                if (number == 1) loaded.clear()
                // Rows whose action is no known NotificationType are dropped, so a page may
                // publish fewer than PAGE rows while end stays false.
                loaded += rows.mapNotNull { dto ->
                    NotificationType.fromValue(dto.action)?.let {
                        NotificationUiModel(it, dto.actionId, dto.id, dto.name, dto.updatedAt, dto.read == 1)
                    }
                }
                page = number
                // A full page of 16 rows means another page may follow. A page of 10 rows ends
                // paging and removes the loader row.
                end = rows.size < PAGE
            } catch (e: Exception) {
                // Ending on failure drops the loader row until a successful refresh sets end
                // again.
                end = true
                fail(e)
            }
            loading = false
            publish()
        }
    }

    private fun publish() {
        list.value = if (end) loaded.toList() else loaded + NotificationLoader
    }

    private fun fail(error: Throwable) {
        actions.send(when {
            ChatRequestsEvent.httpCode(error) == 403 -> NotificationAction.Punished
            error is IOException || error.cause is IOException -> NotificationAction.NetworkError
            else -> NotificationAction.Error(error.message.orEmpty())
        })
    }

    private companion object {
        /** The server's page size. */
        const val PAGE = 16
    }
}
