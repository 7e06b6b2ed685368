package app.network.payload

import dh.c_2
import java.util.Date

/**
 * Every field defaults to null, so a missing id, message or date reaches mappers as null.
 */
class MessagePayload {

	/**
	 * The annotation strings "i", "m" and "d" are the keys read, not the Kotlin property names.
	 */
	@field:c_2(a = "i")
	val id: String? = null

	@field:c_2(a = "m")
	val message: String? = null

	@field:c_2(a = "d")
	val date: Date? = null
}
