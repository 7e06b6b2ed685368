package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A request to write a testimony on the caller's profile: its id, the writer, the text and date. */
class TestimonyDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("ui")
    val userId: String = ""

    @SerializedName("un")
    val userName: String = ""

    @SerializedName("us")
    val userSex: String = ""

    @SerializedName("m")
    val text: String = ""

    @SerializedName("d")
    val date: Date? = null
}
