/*
 * Describes a selectable status entry with group, emoji, type and premium flag; selection starts
 * false.
 */
package app.model

data class Status(val id: Int,
                  val groupName: String,
                  val emoji: String,
                  val type: String,
                  val isPremium: Boolean,
                  var isSelected: Boolean = false)
