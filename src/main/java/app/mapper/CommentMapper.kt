/*
 * Maps comment payloads to Comment models already marked sent (COMPLETED), with the author built
 * from the user fields.
 */
package app.mapper

import app.model.Comment
import app.model.SendStatus
import app.model.User
import app.payload.CommentDto

object CommentMapper {

	fun toComments(payloads: List<CommentDto>): List<Comment> {
		return payloads.map(::toComment)
	}

	fun toComment(payload: CommentDto): Comment {
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, payload.isAdmin == 1)
		// A null myVote becomes 0; the boolean flags all start false.
		return Comment(payload.id, user, payload.message, false, false, SendStatus.COMPLETED, payload.myVote ?: 0, payload.voteUp,
					   payload.voteDown, false, payload.created, payload.reply)
	}
}
