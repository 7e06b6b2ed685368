package app.payload

import com.google.gson.annotations.SerializedName

/**
 * A user as the sign endpoint returns it; type is the avatar index, age may be absent.
 */
class UserDto {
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
}
