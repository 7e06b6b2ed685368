package app.mapper

import app.model.AccountChange
import app.model.AccountChangeType
import app.payload.EventPayload

object UserEventMapper {
    /**
     * Null or unrecognized type strings become CREATED, so every payload yields one change and
     * mapList keeps the list size.
     */
    fun map(payload: EventPayload): AccountChange = AccountChange(
        type = when (payload.type) {
            "name" -> AccountChangeType.NAME
            "warning" -> AccountChangeType.WARNING
            "blocked" -> AccountChangeType.BLOCKED
            "deleted" -> AccountChangeType.DELETED
            else -> AccountChangeType.CREATED
        },
        content = payload.extra,
        date = payload.createdAt
    )

    fun mapList(payloads: List<EventPayload>): List<AccountChange> =
        payloads.map(::map)
}
