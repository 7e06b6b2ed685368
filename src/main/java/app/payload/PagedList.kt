package app.payload

import dh.c_2

/**
 * With no values given, hasNext is false and items is null.
 */
class PagedList<T> {
    @c_2(a = "n")
    val hasNext: Boolean = false

    @c_2(a = "i")
    val items: List<T>? = null
}
