package app.payload

import com.google.gson.annotations.SerializedName

/**
 * text is lateinit, so reading it before assignment throws; level starts at 1.
 */
class MutableStatus {
    @SerializedName("t")
    lateinit var text: String

    @SerializedName("n")
    var name: String? = null

    @SerializedName("s")
    var status: String? = null

    @SerializedName("y")
    var type: Int? = null

    @SerializedName("p")
    var photo: String? = null

    @SerializedName("i")
    var id: String? = null

    @SerializedName("a")
    var level: Int = 1
}
