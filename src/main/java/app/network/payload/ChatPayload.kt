package app.network.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A comment pushed over the realtime socket (the text after a "c1" frame prefix).
 */
class ChatPayload {
	@SerializedName("i")
	val id: String = ""

	@SerializedName("ui")
	val userId: String = ""

	@SerializedName("un")
	val userName: String = ""

	@SerializedName("us")
	val userSex: String = ""

	@SerializedName("ut")
	val userType: Int = 0

	@SerializedName("ad")
	val isAdmin: Int = 0

	@SerializedName("m")
	val message: String = ""

	@SerializedName("d")
	val date: Date = Date(0)
}
