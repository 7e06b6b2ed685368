/*
 * Holds another user's vote counts, creation and last-use dates, and banned flag.
 */
package app.model

import java.util.Date

data class UserOther(val user: User,
                     val voteUp: Int,
                     val voteDown: Int,
                     val createdAt: Date,
                     val isBanned: Boolean,
                     val lastUse: Date)
