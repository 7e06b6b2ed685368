/*
 * Maps chat payloads to Chat models whose User is the other participant, judged against the
 * caller's userId.
 */
package app.mapper

import app.model.Chat
import app.model.User
import app.payload.ChatDto

object ChatMapper {

	fun toChats(payloads: List<ChatDto>, userId: String): List<Chat> {
		return payloads.map { toChat(it, userId) }
	}

	fun toChat(payload: ChatDto, userId: String): Chat {
		// A matching userId means the partner fields describe the other side; admin is never set.
		val user = if (userId == payload.userId) {
			User(payload.partnerId, payload.partnerName, payload.partnerSex, payload.partnerType, false)
		} else {
			User(payload.userId, payload.userName, payload.userSex, payload.userType, false)
		}
		return Chat(payload.token, user, payload.lastMessage, payload.updated)
	}
}
