package app.mapper

import app.model.Notification2
import app.model.User
import app.payload.ItemPayload

object ChatUserMapper {

	fun toChatUsers(payloads: List<ItemPayload>): List<Notification2> {
		return payloads.map(::toChatUser)
	}

	fun toChatUser(payload: ItemPayload): Notification2 {
		// Both the target user and the actor are built with admin fixed to false, whatever the
		// payload says.
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, false)
		val actor = User(payload.actorId, payload.actorName, payload.actorSex, payload.actorType, false)
		return Notification2(payload.id, payload.target, user, payload.text, actor, payload.cause, payload.date)
	}
}
