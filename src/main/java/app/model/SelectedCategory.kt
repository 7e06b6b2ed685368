/*
 * Pairs a category with a selection flag that can change in place.
 */
package app.model

data class SelectedCategory(
    val category: Category,
    var isSelected: Boolean
)
