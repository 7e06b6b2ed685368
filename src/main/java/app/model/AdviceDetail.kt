/*
 * Full view of one advice: author, text, creation time and its replies.
 */
package app.model

import java.util.Date

class AdviceDetail(
        val adviceId: String,
        val user: User,
        val text: String,
        val createdAt: Date,
        val comments:List <Reply>)
