package app.payload

import com.google.gson.annotations.SerializedName

/**
 * actions and posts share the VotePayload shape, so VoteMapper can map either list.
 */
class DenouncedUserInfoPayload {

    @SerializedName("ui")
    val user: UserProfilePayload? = null

    @SerializedName("ua")
    val actions: List<VotePayload>? = null

    @SerializedName("up")
    val posts: List<VotePayload>? = null

    @SerializedName("uw")
    val badges: List<MemberPayload>? = null
}
