package app.mapper

import app.model.User
import app.model.UserOther
import app.payload.VotePayload

object VoteMapper {
    /**
     * The fifth User argument is always false; hasBadges needs userBadges to be exactly 1.
     */
    fun map(payload: VotePayload): UserOther =
        UserOther(
            user = User(payload.userId, payload.userName, payload.userSlug, payload.userType, false),
            liked = payload.votesUp,
            disliked = payload.votesDown,
            memberSince = payload.createdAt,
            hasBadges = payload.userBadges == 1,
            hasAlcohol = payload.lastSeen
        )

    fun mapList(payloads: List<VotePayload>): List<UserOther> =
        payloads.map(::map)
}
