/*
 * Single text field; because it is lateinit, reading it before Gson sets it throws.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class TextPayload {
    @SerializedName("t")
    lateinit var text: String
}
