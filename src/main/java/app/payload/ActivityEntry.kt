/*
 * Gson model of one activity entry with text, a date, and up and down vote counts.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

class ActivityEntry {
    @SerializedName("t")
    val text: String? = null

    @SerializedName("d")
    val date: Date? = null

    @SerializedName("vu")
    val votesUp: Int = 0

    @SerializedName("vd")
    val votesDown: Int = 0

}
