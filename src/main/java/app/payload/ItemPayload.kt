/*
 * Gson fields for one denounce cause. The denounced user and the actor each have their own four
 * keys for id, name, sex and type, alongside the text, cause and date.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One denounce cause of a user: the denounced user, the actor who denounced and the text.
 */
class ItemPayload {
    /**
     * Only id and target are nullable and stay null when absent. Every other field falls back to
     * an empty string, 0 or Date(0).
     */
    @SerializedName("i")
    val id: String? = null

    @SerializedName("tg")
    val target: String? = null

    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("m")
    val text: String = ""

    @SerializedName("ai")
    val actorId: String = ""

    @SerializedName("an")
    val actorName: String = ""

    @SerializedName("as")
    val actorSex: String = ""

    @SerializedName("at")
    val actorType: Int = 0

    @SerializedName("c")
    val cause: String = ""

    @SerializedName("d")
    val date: Date = Date(0)
}
