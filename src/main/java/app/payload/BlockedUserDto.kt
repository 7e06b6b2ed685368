package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A blocked user; tab is the FeedTab index (0 chat, 1 feed) where the block was made.
 */
class BlockedUserDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("n")
    val name: String = ""

    @SerializedName("s")
    val sex: String = ""

    @SerializedName("t")
    val type: Int = 0

    @SerializedName("tb")
    val tab: Int = 0

    @SerializedName("d")
    val date: Date = Date(0)
}
