/*
 * Gson shape for one user's vote summary, read by VoteMapper and used for both user lists in
 * ResultPayload.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * VoteMapper treats only banned == 1 as banned; counts and userType default to 0.
 */
class VotePayload {
    @SerializedName("ui")
    val userId: String? = null

    @SerializedName("un")
    val userName: String? = null

    @SerializedName("us")
    val userSex: String? = null

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("vu")
    val votesUp: Int = 0

    @SerializedName("vd")
    val votesDown: Int = 0

    @SerializedName("ub")
    val banned: Int = 0

    /**
     * Both dates may be null; VoteMapper replaces a missing one with Date(0).
     */
    @SerializedName("uc")
    val createdAt: Date? = null

    @SerializedName("ul")
    val lastUse: Date? = null
}
