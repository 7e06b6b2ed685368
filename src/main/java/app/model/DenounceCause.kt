/*
 * One complaint record linking target user, acting user, cause text and date.
 */
package app.model

import java.util.Date

/**
 * id and target are nullable, so a cause can exist without either.
 */
class DenounceCause (
        val id: String?,
        val target: String?,
        val user:User,
        val text:String,
        val actor:User,
        val cause: String,
        val date: Date)
