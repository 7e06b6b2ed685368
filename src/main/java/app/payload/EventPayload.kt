package app.payload

import dh.c_2
import java.util.Date

/**
 * type feeds UserEventMapper, which turns null or unknown values into CREATED.
 */
class EventPayload {
    @c_2(a = "type")
    val type: String? = null

    @c_2(a = "extra")
    val extra: String? = null

    @c_2(a = "createdAt")
    val createdAt: Date? = null
}
