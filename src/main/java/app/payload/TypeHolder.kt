/*
 * Gson payload carrying only a nullable type string under key t.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class TypeHolder {
    @SerializedName("t")
    val type: String? = null
}
