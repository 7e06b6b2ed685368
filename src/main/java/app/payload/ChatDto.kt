package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One chat row: the user who opened it and the partner, under the chat token.
 */
class ChatDto {
    @SerializedName("t")
    val token: String = ""

    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("pi")
    val partnerId: String = ""

    @SerializedName("pn")
    val partnerName: String = ""

    @SerializedName("ps")
    val partnerSex: String = ""

    @SerializedName("pt")
    val partnerType: Int = 0

    @SerializedName("m")
    val lastMessage: String = ""

    @SerializedName("d")
    val updated: Date = Date(0)
}
