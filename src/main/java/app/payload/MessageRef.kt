/*
 * Payload that BadgeMapper turns into a Warning; id and message are both nullable.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class MessageRef {
    @SerializedName("i")
    val id: String? = null

    @SerializedName("m")
    val message: String? = null
}
