/*
 * View contract for showing loaded categories, load errors and loading state.
 */
package app.advice.send

import app.model.Category
import loading.LoadingView

interface CategoryView : LoadingView {
    fun showError(ex: Throwable)
    fun showCategories(categories: List<Category>)
}
