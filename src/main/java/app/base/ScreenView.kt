/*
 * Contract for a screen that can toggle categories, search and sort.
 */
package app.base

interface ScreenView {
    fun setCategoriesOpen(open: Boolean)
    fun search(query: String)
    fun sortBy(order: String)
}
