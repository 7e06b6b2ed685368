package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A chat request: the user who started a chat that the caller has not accepted yet, the chat's
 * token, its last message and date.
 */
class ChatRequestDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("n")
    val name: String = ""

    @SerializedName("s")
    val sex: String = ""

    @SerializedName("t")
    val type: Int = 0

    @SerializedName("tk")
    val token: String = ""

    @SerializedName("m")
    val message: String? = null

    @SerializedName("d")
    val date: Date? = null
}
