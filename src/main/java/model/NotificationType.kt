package model

/** What a notification (a push or a row of the newer list) is about, by its server value. */
enum class NotificationType(val value: String) {
    ADVICE("advice"),
    REPLY("reply"),
    MENTION("mention"),
    VOTE_COMMENT("votecomm"),
    WARNING("warning"),
    CHAT("chat"),
    CHAT_ACCEPT("chat_accept"),
    CHAT_REQUEST("chat_request"),
    TESTIMONY("testimony");

    companion object {
        fun fromValue(value: String?): NotificationType? = values().firstOrNull { it.value == value }
    }
}
