package app.mapper

import app.model.DenouncedUserInfo
import app.payload.UserProfilePayload
import app.payload.DenouncedUserInfoPayload

object DenouncedUserInfoMapper {

	fun toDenouncedUserInfo(payload: DenouncedUserInfoPayload): DenouncedUserInfo {
		// Actions and posts both go through VoteMapper. Note the constructor order: badges come
		// before actions and posts.
		val user = UserProfileMapper.map(payload.user ?: UserProfilePayload())
		val actions = VoteMapper.mapList(payload.actions.orEmpty())
		val posts = VoteMapper.mapList(payload.posts.orEmpty())
		val badges = MemberMapper.mapList(payload.badges.orEmpty())
		return DenouncedUserInfo(user, badges, actions, posts)
	}
}
