/*
 * Gson shape of one account event that UserEventMapper turns into an AccountChange; every field
 * may be null.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

class EventPayload {
    @SerializedName("type")
    val type: String? = null

    @SerializedName("extra")
    val extra: String? = null

    @SerializedName("createdAt")
    val createdAt: Date? = null
}
