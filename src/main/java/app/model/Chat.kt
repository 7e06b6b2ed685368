/*
 * One chat entry: its token, the other user, the last message and when it changed.
 */
package app.model

import java.util.Date

data class Chat(
    val token: String,
    val user: User,
    val lastMessage: String,
    val updated: Date,
)
