package app.payload

import com.google.gson.annotations.SerializedName

/**
 * id starts at 0 rather than null, while count starts null.
 */
class NamedItemPayload {

    @SerializedName("i")
    val id: Int = 0

    @SerializedName("n")
    val name: String? = null

    @SerializedName("b")
    val body: String? = null

    @SerializedName("p")
    val photo: String? = null

    @SerializedName("a")
    val count: Int? = null
}
