package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * seen defaults to 0, which MemberMapper maps to seen false.
 */
class MemberPayload {
    @SerializedName("an")
    val actorName: String? = null

    @SerializedName("m")
    val message: String? = null

    @SerializedName("r")
    val seen: Int = 0

    @SerializedName("c")
    val date: Date? = null
}
