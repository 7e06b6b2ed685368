package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * rank defaults to 0, which MemberMapper maps to isPrivate false.
 */
class MemberPayload {
    @SerializedName("an")
    val appName: String? = null

    @SerializedName("m")
    val message: String? = null

    @SerializedName("r")
    val rank: Int = 0

    @SerializedName("c")
    val date: Date? = null
}
