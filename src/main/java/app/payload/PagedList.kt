/*
 * One page of items; hasNext stays false when key n is absent.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class PagedList<T> {
    @SerializedName("n")
    val hasNext: Boolean = false

    @SerializedName("i")
    val items: List<T>? = null
}
