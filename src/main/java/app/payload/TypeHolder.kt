package app.payload

import dh.c_2

/**
 * type may stay null, so comparisons against it must allow for that.
 */
class TypeHolder {
    @c_2(a = "t")
    val type: String? = null
}
