/*
 * A category's display settings; id is nullable and adult flags restricted content.
 */
package app.model

data class Category(val id: Int?,
val name: String,
val color: Int,
val background: String,
val adult: Boolean)
