/*
 * Holds a user's vote, comment and advice counts, ban flag and dates; as a plain class, equality
 * is by identity.
 */
package app.model

import java.util.Date

class UserProfile(val user: User,
                  val voteUp: Int,
                  val voteDown: Int,
                  val commentCount: Int,
                  val adviceCount: Int,
                  val createdAt: Date,
                  val banned: Boolean,
                  val lastUse: Date)
