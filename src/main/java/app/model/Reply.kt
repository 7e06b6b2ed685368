/*
 * A reply to an advice with its text, creation time and vote totals.
 */
package app.model

import java.util.Date

class Reply (
        val adviceId: String,
        val text: String,
        val createdAt: Date,
        val voteUp: Int,
        val voteDown: Int
)
