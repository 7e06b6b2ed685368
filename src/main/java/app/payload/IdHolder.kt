package app.payload

import dh.c_2

/**
 * This id is a nullable String, unlike the Int id in NamedItemPayload.
 */
class IdHolder {
    @c_2(a = "i")
    val id: String? = null
}
