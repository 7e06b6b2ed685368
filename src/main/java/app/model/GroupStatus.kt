/*
 * A group's name, type, premium flag and the emojis available to it.
 */
package app.model

data class GroupStatus(
        val name: String,
        val type: String,
        val isPremium: Boolean,
        val emojis: List<String>)
