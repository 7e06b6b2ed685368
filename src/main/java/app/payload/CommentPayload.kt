package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The user block of a user's info: votes, totals and dates; banned is 1 for a banned user.
 */
class CommentPayload {
    @SerializedName("ui")
    val id: String = ""

    @SerializedName("un")
    val name: String = ""

    @SerializedName("us")
    val sex: String = ""

    @SerializedName("ut")
    val type: Int = 0

    @SerializedName("vu")
    val voteUp: Int = 0

    @SerializedName("vd")
    val voteDown: Int = 0

    @SerializedName("tt")
    val commentCount: Int = 0

    @SerializedName("sc")
    val adviceCount: Int = 0

    @SerializedName("uc")
    val createdAt: Date = Date(0)

    @SerializedName("ub")
    val banned: Int = 0

    @SerializedName("ul")
    val lastUse: Date = Date(0)
}
