package app.payload

import dh.c_2

/**
 * Both fields start as null, so readers must handle absent values.
 */
class MessageRef {
    @c_2(a = "i")
    val id: String? = null

    @c_2(a = "m")
    val message: String? = null
}
