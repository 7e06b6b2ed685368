package app.payload

import dh.c_2
import java.util.Date

/**
 * Vote counts start at 0, so a missing count reads as zero.
 */
class ActivityEntry {
    @c_2(a = "t")
    val type: String? = null

    @c_2(a = "d")
    val date: Date? = null

    @c_2(a = "vu")
    val votesUp: Int = 0

    @c_2(a = "vd")
    val votesDown: Int = 0

}
