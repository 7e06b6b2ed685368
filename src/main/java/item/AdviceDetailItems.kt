package item

import androidx.annotation.StringRes
import com.landatro.ombroamigo.R
import model.Poll
import model.Reply
import model.Vote
import user.User
import java.util.Date

/** A row of the advice detail list. */
interface ListItem

/** The advice, first row, with its poll when it has one. */
data class AdviceItem(val id: String, val author: User, val text: CharSequence, val created: Date, val poll: Poll?) : ListItem

/** A text comment; reply is the comment it answers, highlighted while the screen points at it. */
data class CommentItem(
    val id: String,
    val author: User,
    val text: CharSequence,
    val created: Date,
    val up: Int = 0,
    val down: Int = 0,
    val myVote: Vote = Vote.NEUTRAL,
    val reply: Reply? = null,
    val highlighted: Boolean = false
) : ListItem

/** An audio comment. */
data class MediaItem(val id: String, val author: User, val url: String, val created: Date) : ListItem

/** A sticker sent as a comment. */
data class StickerItem(val id: String, val author: User, val url: String, val created: Date) : ListItem

/** The "load older comments" row; failed shows it as a retry. */
data class LoadMoreItem(val failed: Boolean = false) : ListItem

enum class Option(@StringRes val title: Int) {
    DELETE(R.string.delete),
    QUAVIREN(R.string.quaviren),
    REPLY(R.string.replay),
    OPEN_CHAT(R.string.open_chat),
    CONTACT_US(R.string.contact_us),
    BLOCK_USER(R.string.block_user),
    TRANSLATE(R.string.translate)
}

data class Sticker(val id: String, val groupId: String, val url: String, val isPremium: Boolean)

data class StickerGroup(val id: String, val name: String, val selected: Boolean = false) : ListItem
