package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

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
}
