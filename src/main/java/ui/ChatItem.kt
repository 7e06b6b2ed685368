package ui

import model.GifData
import java.util.Date

/** A row of the androidx chat screen's message list. */
sealed class ChatItem {
    abstract val id: String
}

/** The day the messages below it were sent. */
data class Header(val date: Date) : ChatItem() {
    override val id get() = "header:${date.time}"
}

/**
 * A chat message; gif is set for a GIF or sticker sent as a message, reply for the message it
 * answers.
 */
data class Message(
    override val id: String,
    val userId: String,
    val text: String,
    val date: Date,
    val isMine: Boolean,
    val gif: GifData? = null,
    val reply: ReplyItem? = null,
    val sending: Boolean = false
) : ChatItem()

/** An invitation sent in the chat. */
data class Invite(override val id: String, val text: String, val date: Date, val isMine: Boolean) : ChatItem()

/** The row at the top while older messages load. */
object Loader : ChatItem() {
    override val id get() = "loader"
}

/** A message being answered: its preview is a text (ReplyError) or a media (BlockedReply). */
data class ReplyItem(val content: ChatItem, val isFromCurrentUser: Boolean, val preview: ReplyContent?) : ChatItem() {
    override val id get() = "reply:" + content.id
}

sealed class ReplyContent

/** The text of the answered message. */
data class ReplyError(val message: String) : ReplyContent()

/** The answered message is a GIF or sticker. */
object BlockedReply : ReplyContent()
