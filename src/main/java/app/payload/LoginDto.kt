package app.payload

import com.google.gson.annotations.SerializedName

/**
 * The login and sign answer: the user, the session token, the status and the followed advice ids.
 */
class LoginDto {
    @SerializedName("i")
    val id: String = ""

    @SerializedName("n")
    val name: String = ""

    @SerializedName("s")
    val sex: String = ""

    @SerializedName("t")
    val type: Int = 0

    @SerializedName("ad")
    val isAdmin: Int = 0

    @SerializedName("y")
    val age: Int? = null

    @SerializedName("tk")
    val token: String = ""

    @SerializedName("st")
    val status: String = ""

    @SerializedName("f")
    val following: List<String>? = null
}
