/*
 * Maps group status payloads to GroupStatus models, with canChange true only when premium is 1.
 */
package app.mapper

import app.model.GroupStatus
import app.payload.GroupStatusDto

object UserMapper {

	fun toGroupStatuses(payloads: List<GroupStatusDto>): List<GroupStatus> {
		return payloads.map { toGroupStatus(it) }
	}

	fun toGroupStatus(payload: GroupStatusDto): GroupStatus {
		val type = payload.type
		val title = payload.name
		val canChange = (payload.premium) == 1
		// Kotlin split keeps empty pieces: "a,,b" gives three entries and an empty string gives
		// one empty entry.
		val emojis = payload.emojis.split(",")
		return GroupStatus(title, type, canChange, emojis)
	}
}
