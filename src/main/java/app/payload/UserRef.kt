/*
 * Payload pairing a user id with an optional message, date and invite flag, each null when its key
 * is absent from the JSON.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

class UserRef {
    @SerializedName("u")
    val userId: String? = null

    @SerializedName("m")
    val message: String? = null

    @SerializedName("d")
    val date: Date? = null

    /** Set on the chat screen's invites. */
    @SerializedName("v")
    val invite: Boolean? = null
}
