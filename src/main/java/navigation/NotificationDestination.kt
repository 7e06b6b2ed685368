package navigation

/** The screen a push opens. */
sealed class NotificationDestination {
    data class Advice(val postId: String) : NotificationDestination()
    /** A chat, by its token: the push service opens the chat and checks its read date by it. */
    data class Chat(val username: String, val token: String) : NotificationDestination()
    object ChatRequests : NotificationDestination()
    data class Warning(val warnId: String) : NotificationDestination()
    object WitnessRequests : NotificationDestination()
}
