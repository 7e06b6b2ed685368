package app.payload

import com.google.gson.annotations.SerializedName

/**
 * others and possibleUsers share the UserOtherPayload shape, so UserOtherMapper can map either list.
 */
class DenouncedUserInfoPayload {

    @SerializedName("ui")
    val user: UserProfilePayload? = null

    @SerializedName("ua")
    val others: List<UserOtherPayload>? = null

    @SerializedName("up")
    val possibleUsers: List<UserOtherPayload>? = null

    @SerializedName("uw")
    val warnings: List<ActorMessagePayload>? = null
}
