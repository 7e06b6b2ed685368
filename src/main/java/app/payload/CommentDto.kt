package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date
import model.Reply

/**
 * One comment of an advice; myVote stays null when the user has not voted.
 */
class CommentDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("ad")
    val isAdmin: Int = 0

    @SerializedName("m")
    val message: String = ""

    @SerializedName("mv")
    val myVote: Int? = null

    @SerializedName("vu")
    val voteUp: Int = 0

    @SerializedName("vd")
    val voteDown: Int = 0

    @SerializedName("d")
    val created: Date = Date(0)

    /** The comment (or the advice) this one answers: its id, author name and text. */
    @SerializedName("ri")
    val replyId: String? = null

    @SerializedName("rn")
    val replyName: String? = null

    @SerializedName("rm")
    val replyText: String? = null

    val reply get() = replyId?.let { Reply(it, replyName.orEmpty(), replyText.orEmpty()) }
}
