package model

import java.util.Date

/** A row of the newer notification list. */
interface NotificationItem

/** A notification: its type, the id it points at, the user who caused it, read or not. */
data class NotificationUiModel(
    val type: NotificationType,
    val id: String,
    val userId: String,
    val userName: String,
    val date: Date,
    val read: Boolean
) : NotificationItem

/** The last row while more pages may come: showing it asks for the next page. */
object NotificationLoader : NotificationItem
