/*
 * Gson payload carrying only a nullable id under key i.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class IdHolder {
    @SerializedName("i")
    val id: String? = null
}
