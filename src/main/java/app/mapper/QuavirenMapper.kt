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
		// Built from name, slug and type only. Fields are taken by position, so order matters.
		val user = User("", payload.userName.orEmpty(), payload.userSlug.orEmpty(), payload.userType, false)
		// Each Reply gets the parent appId, not an id of its own entry. Entries from one payload
		// share that id.
		val comments = payload.entries.orEmpty().map {
			Reply(payload.appId.orEmpty(), it.type.orEmpty(), it.date ?: Date(0), it.votesUp, it.votesDown)
		}
		return AdviceDetail(payload.appId.orEmpty(), user, payload.actionType.orEmpty(), payload.activityDate ?: Date(0), comments)
	}
}
