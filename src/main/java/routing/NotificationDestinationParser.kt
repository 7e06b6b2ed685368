package routing

import model.NotificationType
import navigation.NotificationDestination

/**
 * A push's screen from its data: "type", "actionId" (the advice, warning or chat it is about) and,
 * for chats, "username" of the other user. Null (home) for anything else.
 */
object NotificationDestinationParser {
    fun parse(data: Map<String, String>): NotificationDestination? {
        val id = data["actionId"]
        return when (NotificationType.fromValue(data["type"])) {
            NotificationType.ADVICE, NotificationType.REPLY, NotificationType.MENTION,
            NotificationType.VOTE_COMMENT -> id?.let { NotificationDestination.Advice(it) }
            NotificationType.WARNING -> id?.let { NotificationDestination.Warning(it) }
            NotificationType.CHAT, NotificationType.CHAT_ACCEPT ->
                id?.let { NotificationDestination.Chat(data["username"].orEmpty(), it) }
            NotificationType.CHAT_REQUEST -> NotificationDestination.ChatRequests
            NotificationType.TESTIMONY -> NotificationDestination.WitnessRequests
            null -> null
        }
    }
}
