package app.payload

import dh.c_2

/**
 * Reading text before it is set throws UninitializedPropertyAccessException, since it is lateinit.
 */
class TextPayload {
    @c_2(a = "t")
    lateinit var text: String
}
