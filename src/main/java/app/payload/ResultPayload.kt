package app.payload

import com.google.gson.annotations.SerializedName

/**
 * others and possibleUsers share the VotePayload shape, so VoteMapper can map either list.
 */
class ResultPayload {

    @SerializedName("ui")
    val user: CommentPayload? = null

    @SerializedName("ua")
    val others: List<VotePayload>? = null

    @SerializedName("up")
    val possibleUsers: List<VotePayload>? = null

    @SerializedName("uw")
    val warnings: List<MemberPayload>? = null
}
