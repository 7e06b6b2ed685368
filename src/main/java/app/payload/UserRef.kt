package app.payload

import dh.c_2
import java.util.Date

/**
 * All three fields are nullable and start null until a value is supplied.
 */
class UserRef {
    @c_2(a = "u")
    val userId: String? = null

    @c_2(a = "m")
    val mail: String? = null

    @c_2(a = "d")
    val date: Date? = null
}
