package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * userType starts at 0 while every other field, including the comments list, starts null.
 */
class ProfileResponse {

    @SerializedName("ai")
    val adviceId: String? = null

    @SerializedName("un")
    val userName: String? = null

    @SerializedName("us")
    val userSex: String? = null

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("at")
    val text: String? = null

    @SerializedName("ac")
    val createdAt: Date? = null

    @SerializedName("c")
    val comments: List<ActivityEntry>? = null
}
