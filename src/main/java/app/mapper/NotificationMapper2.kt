/*
 * Converts a NotificationDto into a Notification whose sender User gets false as its fifth
 * argument. map returns null for any action string outside its four known values, and mapList
 * drops those nulls, so its output can be shorter than its input.
 */
package app.mapper

import app.model.Notification
import app.model.NotificationAction
import app.model.User
import app.payload.NotificationDto

object NotificationMapper2 {
    fun map(payload: NotificationDto): Notification? {
        val from = User(payload.id, payload.name, payload.sex, payload.type, false)
        // Unknown action types are skipped
        val action = when (payload.action) {
            "warning" -> NotificationAction.WARNING
            "chat" -> NotificationAction.CHAT
            "advice" -> NotificationAction.ADVICE
            "votecomm" -> NotificationAction.VOTE_COMMENT
            else -> null
        } ?: return null
        // Only a read value of exactly 1 marks the notification read.
        return Notification(
            user = from,
            action = action,
            actionId = payload.actionId,
            additional = payload.additional,
            isRead = payload.read == 1,
            updatedAt = payload.updatedAt
        )
    }

    fun mapList(payloads: List<NotificationDto>): List<Notification> =
        payloads.mapNotNull(::map)
}
