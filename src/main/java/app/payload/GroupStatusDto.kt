package app.payload

import com.google.gson.annotations.SerializedName

/**
 * A status group; emojis is one string of "id|emoji" entries joined by commas.
 */
class GroupStatusDto {
    @SerializedName("n")
    val name: String = ""

    @SerializedName("t")
    val type: String = ""

    @SerializedName("p")
    val premium: Int = 0

    @SerializedName("e")
    val emojis: String = ""
}
