package app.payload

import dh.c_2
import java.util.Date

/**
 * userType starts at 0 while every other field, including the entries list, starts null.
 */
class ProfileResponse {

    @c_2(a = "ai")
    val appId: String? = null

    @c_2(a = "un")
    val userName: String? = null

    @c_2(a = "us")
    val userSlug: String? = null

    @c_2(a = "ut")
    val userType: Int = 0

    @c_2(a = "at")
    val actionType: String? = null

    @c_2(a = "ac")
    val activityDate: Date? = null

    @c_2(a = "c")
    val entries: List<ActivityEntry>? = null
}
