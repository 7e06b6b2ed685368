package app.payload

import com.google.gson.annotations.SerializedName

/** A GIF or sticker found by the chat screen's search. */
class GifDto {
    @SerializedName("i")
    val id: String? = null

    @SerializedName("n")
    val title: String? = null

    @SerializedName("l")
    val url: String? = null
}
