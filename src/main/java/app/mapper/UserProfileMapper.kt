/*
 * Builds a UserProfile from a user's info payload: the user part from id, name, sex and type, with
 * the counts and dates copied as they are.
 */
package app.mapper

import app.model.User
import app.model.UserProfile
import app.payload.CommentPayload

object UserProfileMapper {
    /**
     * Built users always get false as the fifth argument, whatever the payload holds.
     */
    private fun CommentPayload.toUser(): User = User(id, name, sex, type, false)

    /**
     * banned is true only for the value 1; 0 or any other number gives false.
     */
    fun map(payload: CommentPayload): UserProfile =
        UserProfile(
            user = payload.toUser(),
            voteUp = payload.voteUp,
            voteDown = payload.voteDown,
            commentCount = payload.commentCount,
            adviceCount = payload.adviceCount,
            createdAt = payload.createdAt,
            banned = payload.banned == 1,
            lastUse = payload.lastUse
        )
}
