/*
 * Holds one page of items and whether another page follows; itemList returns the same list as
 * items.
 */
package app.model

data class PagedItem<T>(val hasNext: Boolean, val items: List<T>) {

    val itemList: List<T>
        get() = items
}
