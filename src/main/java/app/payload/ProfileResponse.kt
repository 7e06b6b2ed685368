package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * userType starts at 0 while every other field, including the entries list, starts null.
 */
class ProfileResponse {

    @SerializedName("ai")
    val appId: String? = null

    @SerializedName("un")
    val userName: String? = null

    @SerializedName("us")
    val userSlug: String? = null

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("at")
    val actionType: String? = null

    @SerializedName("ac")
    val activityDate: Date? = null

    @SerializedName("c")
    val entries: List<ActivityEntry>? = null
}
