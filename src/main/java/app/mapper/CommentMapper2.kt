package app.mapper

import app.model.User
import app.model.UserProfile
import app.payload.CommentPayload

object CommentMapper2 {
    /**
     * Built users always get false as the fifth argument, whatever the payload holds.
     */
    private fun CommentPayload.toItem(): User = User(id, name, sex, type, false)

    fun map(payload: CommentPayload): UserProfile =
        UserProfile(
            user = payload.toItem(),
            voteUp = payload.voteUp,
            voteDown = payload.voteDown,
            total = payload.total,
            score = payload.score,
            createdAt = payload.createdAt,
            banned = payload.banned == 1,
            lastUse = payload.lastUse
        )
}
