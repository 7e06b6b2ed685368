package app.mapper

import app.model.DenouncedUserInfo
import app.payload.UserProfilePayload
import app.payload.DenouncedUserInfoPayload

object DenouncedUserInfoMapper {

	fun toDenouncedUserInfo(payload: DenouncedUserInfoPayload): DenouncedUserInfo {
		// Others and possibleUsers both go through UserOtherMapper. Note the constructor order: warnings come
		// before others and possibleUsers.
		val user = UserProfileMapper.map(payload.user ?: UserProfilePayload())
		val others = UserOtherMapper.mapList(payload.others.orEmpty())
		val possibleUsers = UserOtherMapper.mapList(payload.possibleUsers.orEmpty())
		val warnings = ActorMessageMapper.mapList(payload.warnings.orEmpty())
		return DenouncedUserInfo(user, warnings, others, possibleUsers)
	}
}
