package app.payload

import dh.c_2

/**
 * id starts at 0 rather than null, while count starts null.
 */
class NamedItemPayload {

    @c_2(a = "i")
    val id: Int = 0

    @c_2(a = "n")
    val name: String? = null

    @c_2(a = "b")
    val body: String? = null

    @c_2(a = "p")
    val photo: String? = null

    @c_2(a = "a")
    val count: Int? = null
}
