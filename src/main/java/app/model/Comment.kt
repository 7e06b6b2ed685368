/*
 * A comment with send status, ownership flags, vote counts and an optional reply.
 */
package app.model

import java.util.Date

/**
 * Mutable fields such as type and votes feed the data-class equals and hashCode, so changing them
 * alters equality. Because created follows defaulted parameters, callers must pass it by name when
 * they skip those defaults.
 */
data class Comment(
        var id: String,
        val user: User,
        val message:String,
        var isOwner:Boolean,
        var isMy: Boolean,
        var type: SendStatus,
        var myVote: Int = 0,
        var voteUp: Int = 0,
        var voteDown: Int = 0,
        var isHidden: Boolean = false,
        val created: Date, val reply: model.Reply? = null){ companion object }
