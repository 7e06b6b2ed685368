package app.mapper

import app.model.Suggestions
import app.payload.CommentPayload
import app.payload.ResultPayload

object StatusMapper {

	fun toStatus(payload: ResultPayload): Suggestions {
		// Actions and posts both go through VoteMapper. Note the constructor order: badges come
		// before actions and posts.
		val user = CommentMapper2.map(payload.user ?: CommentPayload())
		val actions = VoteMapper.mapList(payload.actions.orEmpty())
		val posts = VoteMapper.mapList(payload.posts.orEmpty())
		val badges = MemberMapper.mapList(payload.badges.orEmpty())
		return Suggestions(user, badges, actions, posts)
	}
}
