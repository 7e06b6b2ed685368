package app.mapper

import app.model.FeedTab
import app.model.User
import app.model.UserBlocked
import app.payload.BlockedUserDto

object FeedMapper {
    /**
     * The index is positional, so reordering FeedTab constants changes which tab each index
     * selects.
     */
    fun map(payload: BlockedUserDto): UserBlocked =
        UserBlocked(
            user = User(payload.id, payload.name, payload.sex, payload.type, false),
            // The tab is sent as an index; an unknown index falls back to FEED
            type = FeedTab.values().getOrNull(payload.tab) ?: FeedTab.FEED,
            date = payload.date
        )

    fun mapList(payloads: List<BlockedUserDto>): List<UserBlocked> =
        payloads.map(::map)
}
