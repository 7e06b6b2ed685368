/*
 * Turns a chat payload into a sent (COMPLETED) Comment with all vote values at zero and the author
 * from the user fields.
 */
package app.mapping.status

import app.model.Comment
import app.model.SendStatus
import app.model.User
import app.network.payload.ChatPayload

object CompletedItemMapper {
	fun toComment(payload: ChatPayload): Comment {
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, payload.isAdmin == 1)
		return Comment(payload.id, user, payload.message, false, false, SendStatus.COMPLETED, 0, 0, 0, false, payload.date)
	}
}
