package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * VoteMapper treats only userBadges == 1 as having badges; counts and userType default to 0.
 */
class VotePayload {
    @SerializedName("ui")
    val userId: String? = null

    @SerializedName("un")
    val userName: String? = null

    @SerializedName("us")
    val userSlug: String? = null

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("vu")
    val votesUp: Int = 0

    @SerializedName("vd")
    val votesDown: Int = 0

    @SerializedName("ub")
    val userBadges: Int = 0

    @SerializedName("uc")
    val createdAt: Date? = null

    @SerializedName("ul")
    val lastSeen: Date? = null
}
