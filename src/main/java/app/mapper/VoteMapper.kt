/*
 * Maps a VotePayload to a UserOther, nesting the user fields in a User and copying both vote
 * counts; mapList maps each element in order.
 */
package app.mapper

import app.model.User
import app.model.UserOther
import app.payload.VotePayload
import java.util.Date

/**
 * Null user strings become empty strings, and a null createdAt or lastUse becomes Date(0).
 */
object VoteMapper {
    /**
     * The fifth User argument is always false; isBanned needs banned to be exactly 1.
     */
    fun map(payload: VotePayload): UserOther =
        UserOther(
            user = User(payload.userId.orEmpty(), payload.userName.orEmpty(), payload.userSex.orEmpty(), payload.userType, false),
            voteUp = payload.votesUp,
            voteDown = payload.votesDown,
            createdAt = payload.createdAt ?: Date(0),
            isBanned = payload.banned == 1,
            lastUse = payload.lastUse ?: Date(0)
        )

    fun mapList(payloads: List<VotePayload>): List<UserOther> =
        payloads.map(::map)
}
