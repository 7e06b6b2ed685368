/*
 * Flattens the groups into one list in which each GroupStatus is followed by one Status per emoji
 * entry. Each Status carries the group's name, type and premium flag.
 */
package app.groups

import app.model.GroupStatus
import app.model.Status

object GroupMapper {

  fun toStatusItems(groups: List<GroupStatus>): List<Any> {
    val groupStatusItems = ArrayList<Any>()

    for (group in groups) {
      groupStatusItems.add(group)

      // Each emoji entry is stored as "id|value"
      for (emojiEntry in group.emojis) {
        // "7|x" gives the id 7 and the value "x". The first part must parse as an Int or toInt
        // throws.
        val emojiSplit = emojiEntry.split("|")
        groupStatusItems.add(
            Status(
                emojiSplit.first().toInt(),
                group.name,
                emojiSplit.last(),
                group.type,
                group.isPremium)
        )
      }
    }

    return groupStatusItems
  }
}
