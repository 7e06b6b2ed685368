package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One denounced user with the cause and how many denounces (distinct and in total) it holds.
 */
class QuavirenDto {
    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("ut")
    val userType: Int = 0

    @SerializedName("c")
    val cause: String = ""

    @SerializedName("td")
    val totalDistinct: Int = 0

    @SerializedName("tt")
    val total: Int = 0

    @SerializedName("d")
    val updated: Date = Date(0)
}
