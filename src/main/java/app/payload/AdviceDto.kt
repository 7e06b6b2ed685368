/*
 * Gson fields for one advice under short JSON keys. A key missing from the response leaves the
 * initial value: an empty string, 0 or Date(0).
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One advice as the advices endpoints return it; color is a "#RRGGBB" string.
 */
class AdviceDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("ad")
    val isAdmin: Int = 0

    @SerializedName("m")
    val message: String = ""

    @SerializedName("c")
    val category: String = ""

    @SerializedName("co")
    val color: String = ""

    /**
     * A missing date gives Date(0), the epoch, rather than null.
     */
    @SerializedName("d")
    val created: Date = Date(0)

    @SerializedName("cc")
    val comments: Int = 0
}
