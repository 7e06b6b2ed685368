package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One notification: who caused it, the action ("warning", "chat", "advice" or "votecomm") and
 * the id it points at; read is 1 once read.
 */
class NotificationDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("n")
    val name: String = ""

    @SerializedName("s")
    val sex: String = ""

    @SerializedName("t")
    val type: Int = 0

    @SerializedName("ac")
    val action: String? = null

    @SerializedName("ai")
    val actionId: String = ""

    @SerializedName("ex")
    val additional: String? = null

    @SerializedName("r")
    val read: Int = 0

    @SerializedName("d")
    val updatedAt: Date = Date(0)
}
