/*
 * An advice post with its author, category, color, creation time and comment count, serializable
 * along with its User.
 */
package app.model

import java.io.Serializable
import java.util.Date

data class Advice(
    val id: String,
    val user: User,
    val message:String,
    val category:String,
    val color:Int,
    val created:Date,
    val comments:Int): Serializable
