package app.payload

import com.google.gson.annotations.SerializedName

/**
 * id starts at 0 rather than null, while adult starts null.
 */
class NamedItemPayload {

    @SerializedName("i")
    val id: Int = 0

    @SerializedName("n")
    val name: String? = null

    @SerializedName("b")
    val background: String? = null

    @SerializedName("p")
    val color: String? = null

    @SerializedName("a")
    val adult: Int? = null
}
