package app.mapper

import app.model.AdviceDetail
import app.model.Reply
import app.model.User
import app.payload.ProfileResponse
import java.util.Date

object QuavirenMapper {

	fun toDenounces(payloads: List<ProfileResponse>): List<AdviceDetail> {
		return payloads.map(::toQuaviren)
	}

	fun toQuaviren(payload: ProfileResponse): AdviceDetail {
		// Built from name, sex and type only. Fields are taken by position, so order matters.
		val user = User("", payload.userName.orEmpty(), payload.userSex.orEmpty(), payload.userType, false)
		// Each Reply gets the parent adviceId, not an id of its own entry. Entries from one payload
		// share that id.
		val comments = payload.comments.orEmpty().map {
			Reply(payload.adviceId.orEmpty(), it.text.orEmpty(), it.date ?: Date(0), it.votesUp, it.votesDown)
		}
		return AdviceDetail(payload.adviceId.orEmpty(), user, payload.text.orEmpty(), payload.createdAt ?: Date(0), comments)
	}
}
