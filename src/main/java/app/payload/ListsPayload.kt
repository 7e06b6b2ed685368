package app.payload

import dh.c_2

/**
 * Both lists start null, not empty, so callers must check before iterating.
 */
class ListsPayload {
    @c_2(a = "d")
    val items: List<ItemPayload>? = null

    @c_2(a = "t")
    val events: List<EventPayload>? = null
}
