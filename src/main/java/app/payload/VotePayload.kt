package app.payload

import dh.c_2
import java.util.Date

/**
 * VoteMapper treats only userBadges == 1 as having badges; counts and userType default to 0.
 */
class VotePayload {
    @c_2(a = "ui")
    val userId: String? = null

    @c_2(a = "un")
    val userName: String? = null

    @c_2(a = "us")
    val userSlug: String? = null

    @c_2(a = "ut")
    val userType: Int = 0

    @c_2(a = "vu")
    val votesUp: Int = 0

    @c_2(a = "vd")
    val votesDown: Int = 0

    @c_2(a = "ub")
    val userBadges: Int = 0

    @c_2(a = "uc")
    val createdAt: Date? = null

    @c_2(a = "ul")
    val lastSeen: Date? = null
}
