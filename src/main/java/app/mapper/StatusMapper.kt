package app.mapper

import app.model.Suggestions
import app.payload.ResultPayload

object StatusMapper {

	fun toStatus(payload: ResultPayload): Suggestions {
		// Actions and posts both go through VoteMapper. Note the constructor order: badges come
		// before actions and posts.
		val user = CommentMapper2.map(payload.user)
		val actions = VoteMapper.mapList(payload.actions)
		val posts = VoteMapper.mapList(payload.posts)
		val badges = MemberMapper.mapList(payload.badges)
		return Suggestions(user, badges, actions, posts)
	}
}
