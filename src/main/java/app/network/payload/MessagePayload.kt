/*
 * Gson fills id, message and date from JSON keys i, m and d; absent keys stay null.
 */
package app.network.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

class MessagePayload {

	@field:SerializedName("i")
	val id: String? = null

	@field:SerializedName("m")
	val message: String? = null

	@field:SerializedName("d")
	val date: Date? = null
}
