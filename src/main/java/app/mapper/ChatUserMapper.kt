/*
 * Maps item payloads to DenounceCause models holding two non-admin Users, one from the user fields
 * and one from the actor fields.
 */
package app.mapper

import app.model.DenounceCause
import app.model.User
import app.payload.ItemPayload

object ChatUserMapper {

	fun toDenounceCauses(payloads: List<ItemPayload>): List<DenounceCause> {
		return payloads.map(::toDenounceCause)
	}

	fun toDenounceCause(payload: ItemPayload): DenounceCause {
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, false)
		val actor = User(payload.actorId, payload.actorName, payload.actorSex, payload.actorType, false)
		// Target and text sit between the two users, so argument order matters.
		return DenounceCause(payload.id, payload.target, user, payload.text, actor, payload.cause, payload.date)
	}
}
