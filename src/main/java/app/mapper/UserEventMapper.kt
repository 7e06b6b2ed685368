/*
 * Maps an EventPayload to an AccountChange, picking the change type from the type string and
 * copying extra as the detail.
 */
package app.mapper

import app.model.AccountChange
import app.model.AccountChangeType
import app.payload.EventPayload
import java.util.Date

object UserEventMapper {
    /**
     * Any unmatched or null type becomes CREATED, and a missing createdAt becomes Date(0), the
     * epoch.
     */
    fun map(payload: EventPayload): AccountChange = AccountChange(
        type = when (payload.type) {
            "name" -> AccountChangeType.NAME
            "warning" -> AccountChangeType.WARNING
            "blocked" -> AccountChangeType.BLOCKED
            "deleted" -> AccountChangeType.DELETED
            else -> AccountChangeType.CREATED
        },
        detail = payload.extra,
        createdAt = payload.createdAt ?: Date(0)
    )

    fun mapList(payloads: List<EventPayload>): List<AccountChange> =
        payloads.map(::map)
}
