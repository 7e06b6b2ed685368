package app.payload

import com.google.gson.annotations.SerializedName

/**
 * token is lateinit, so reading it before assignment throws; avatar starts at 1.
 */
class MutableStatus {
    @SerializedName("t")
    lateinit var token: String

    @SerializedName("n")
    var name: String? = null

    @SerializedName("s")
    var sex: String? = null

    @SerializedName("y")
    var age: Int? = null

    @SerializedName("p")
    var pushId: String? = null

    @SerializedName("i")
    var adsId: String? = null

    @SerializedName("a")
    var avatar: Int = 1
}
