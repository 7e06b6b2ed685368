package app.payload

import com.google.gson.annotations.SerializedName

/**
 * Who may send chat requests (open, permission, blocked), how the profile shows (hidden;
 * complete or reduced) and the notification settings kept on the server.
 */
class UserConfigDto {
    @SerializedName("c")
    val chatType: String = "open"

    @SerializedName("h")
    val profileHidden: Boolean = false

    @SerializedName("pt")
    val profileType: String = "complete"

    @SerializedName("n")
    val notifications: Boolean = true

    @SerializedName("nm")
    val messages: Boolean = true

    @SerializedName("np")
    val preview: Boolean = true

    @SerializedName("ns")
    val sound: Boolean = true

    @SerializedName("nv")
    val vibrate: Boolean = true

    @SerializedName("nh")
    val highlight: Boolean = false

    @SerializedName("nc")
    val compact: Boolean = false
}
