package app.payload

import dh.c_2

/**
 * actions and posts share the VotePayload shape, so VoteMapper can map either list.
 */
class ResultPayload {

    @c_2(a = "ui")
    val user: CommentPayload? = null

    @c_2(a = "ua")
    val actions: List<VotePayload>? = null

    @c_2(a = "up")
    val posts: List<VotePayload>? = null

    @c_2(a = "uw")
    val badges: List<MemberPayload>? = null
}
