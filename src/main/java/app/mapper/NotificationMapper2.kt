package app.mapper

import app.model.Notification
import app.model.NotificationAction
import app.model.User
import app.payload.NotificationPayload

object NotificationMapper2 {
    /**
     * Returns null for an unrecognized action, and mapList drops such payloads, so the mapped list
     * can be shorter than its input.
     */
    fun map(payload: NotificationPayload): Notification? {
        val from = User(payload.id, payload.name, payload.sex, payload.type, false)
        // Unknown action types are skipped
        val action = when (payload.action) {
            "warning" -> NotificationAction.WARNING
            "chat" -> NotificationAction.CHAT
            "advice" -> NotificationAction.ADVICE
            "votecomm" -> NotificationAction.VOTE_COMMENT
            else -> null
        } ?: return null
        // read is true only for 1; 0 or any other number means unread.
        return Notification(
            from = from,
            action = action,
            id = payload.actionId,
            content = payload.additional,
            read = payload.read == 1,
            date = payload.updatedAt
        )
    }

    fun mapList(payloads: List<NotificationPayload>): List<Notification> =
        payloads.mapNotNull(::map)
}
