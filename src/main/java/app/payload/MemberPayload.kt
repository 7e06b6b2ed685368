package app.payload

import dh.c_2
import java.util.Date

/**
 * rank defaults to 0, which MemberMapper maps to isPrivate false.
 */
class MemberPayload {
    @c_2(a = "an")
    val appName: String? = null

    @c_2(a = "m")
    val message: String? = null

    @c_2(a = "r")
    val rank: Int = 0

    @c_2(a = "c")
    val date: Date? = null
}
