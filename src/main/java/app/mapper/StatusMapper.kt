package app.mapper

import app.model.Suggestions
import app.payload.CommentPayload
import app.payload.ResultPayload

object StatusMapper {

	fun toDenouncedUserInfo(payload: ResultPayload): Suggestions {
		// Others and possibleUsers both go through VoteMapper. Note the constructor order: warnings come
		// before others and possibleUsers.
		val user = UserProfileMapper.map(payload.user ?: CommentPayload())
		val others = VoteMapper.mapList(payload.others.orEmpty())
		val possibleUsers = VoteMapper.mapList(payload.possibleUsers.orEmpty())
		val warnings = MemberMapper.mapList(payload.warnings.orEmpty())
		return Suggestions(user, warnings, others, possibleUsers)
	}
}
