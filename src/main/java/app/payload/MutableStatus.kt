package app.payload

import dh.c_2

/**
 * text is lateinit, so reading it before assignment throws; level starts at 1.
 */
class MutableStatus {
    @c_2(a = "t")
    lateinit var text: String

    @c_2(a = "n")
    var name: String? = null

    @c_2(a = "s")
    var status: String? = null

    @c_2(a = "y")
    var type: Int? = null

    @c_2(a = "p")
    var photo: String? = null

    @c_2(a = "i")
    var id: String? = null

    @c_2(a = "a")
    var level: Int = 1
}
