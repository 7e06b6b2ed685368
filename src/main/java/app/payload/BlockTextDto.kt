package app.payload

import com.google.gson.annotations.SerializedName

/**
 * The caller's blocked words and whether their filter is paused.
 */
class BlockTextDto {
    @SerializedName("p")
    val paused: Boolean = false

    @SerializedName("t")
    val texts: List<String> = emptyList()
}
