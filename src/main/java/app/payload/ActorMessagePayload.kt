package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * seen defaults to 0, which ActorMessageMapper maps to seen false.
 */
class ActorMessagePayload {
    @SerializedName("an")
    val actorName: String? = null

    @SerializedName("m")
    val message: String? = null

    @SerializedName("r")
    val seen: Int = 0

    @SerializedName("c")
    val date: Date? = null
}
